package com.telsarix.v3esandroid.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.databinding.WebFilterListBinding

/**
 * Web filtering settings: the browsers the server's policy names (saved in the database by SettingWorker)
 * that are installed here, or the empty view when there are none. Opened from the settings screen
 * (ScreenNavigator.openWebFilterSettings) with the filter type; closed by PermissionRequest when the VPN
 * consent is refused.
 */
class SettingWebFilterActivity : AppCompatActivity() {
    private lateinit var binding: WebFilterListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, AppResources.LayoutIds.activity_setting_webfiltering)
        binding.toolbar.setNavigationOnClickListener { finish() }
        val viewModel = ViewModelProvider(this)[InstalledAppsViewModel::class.java]
        val adapter = SettingWebFilterAdapter(this, viewModel)
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.adapter = adapter
        val hasBrowsers = adapter.itemCount > 0
        binding.groupWebFilterList.visibility = if (hasBrowsers) android.view.View.VISIBLE else android.view.View.GONE
        binding.groupWebFilterListEmpty.visibility = if (hasBrowsers) android.view.View.GONE else android.view.View.VISIBLE
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(AppResources.AnimIds.close_enter, AppResources.AnimIds.close_exit)
    }

    companion object {
        /** The web-filter type (1: accessibility, otherwise VPN) the screen was opened for. */
        const val EXTRA_FILTER_TYPE = "filter_type"

        @JvmStatic
        fun createIntent(context: Context, filterType: Int): Intent =
            Intent(context, SettingWebFilterActivity::class.java).putExtra(EXTRA_FILTER_TYPE, filterType)
    }
}
