package com.telsarix.v3esandroid.setting.devicealias

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.callback.CancelCallback
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.auth.asynctask.AuthRequestTask
import com.telsarix.v3esandroid.databinding.DeviceAliasBinding
import com.telsarix.v3esandroid.settingmgr.SettingsStore

/**
 * Changes the device alias (opened from the About screen): the new alias is confirmed, sent with the
 * info request (AuthRequestTask type 4, alias at index 4), stored when the server accepts it (code 1000),
 * and the result is shown in DeviceAliasDialog; the screen closes once a success is acknowledged.
 */
class DeviceAliasActivity : AppCompatActivity() {
    private lateinit var binding: DeviceAliasBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DeviceAliasBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.deviceAliasEdit.setText(SettingsStore(this).getString("preference_user_device_alias", ""))
        binding.registerButton.setOnClickListener { confirmChange() }
    }

    private fun confirmChange() {
        val alias = binding.deviceAliasEdit.text?.toString()?.trim() ?: ""
        if (alias.isEmpty()) return
        val dialog = DeviceAliasConfirmDialog(this, AppResources.StyleIds.dialogTheme, object : CancelCallback {
            override fun onCancel() {}
            override fun onComplete() = sendAlias(alias)
        })
        dialog.setMessage(getString(AppResources.StringIds.device_alias_confirm_message, alias))
        dialog.show()
    }

    private fun sendAlias(alias: String) {
        val prefs = SettingsStore(this)
        AuthRequestTask(this, 4, true) { _, _, response ->
            val accepted = response != null && response.code == "1000"
            if (accepted) {
                prefs.putString("preference_user_device_alias", alias)
            }
            val result = DeviceAliasDialog(this, AppResources.StyleIds.dialogTheme, object : CancelCallback {
                override fun onCancel() {}
                override fun onComplete() {
                    if (accepted) finish()
                }
            })
            result.setMessage(getString(if (accepted) AppResources.StringIds.device_alias_changed else AppResources.StringIds.device_alias_change_failed))
            result.show()
        }.execute(
            prefs.getString("preference_cust_seq", null),
            prefs.getString("preference_device_seq", null),
            prefs.getString("preference_install_key", null),
            prefs.getString("preference_client_seq", null),
            alias
        )
    }
}
