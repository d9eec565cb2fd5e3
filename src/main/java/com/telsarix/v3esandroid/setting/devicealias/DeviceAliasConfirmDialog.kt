/*
 * Shows a device-alias confirmation message in a dialog with a single OK button. Both OK and the
 * back key report completion through the optional CancelCallback. Any click reaching onClick
 * dismisses the dialog, and only OK triggers the callback.
 */
package com.telsarix.v3esandroid.setting.devicealias

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.callback.CancelCallback
import com.telsarix.v3esandroid.AppResources

class DeviceAliasConfirmDialog(context: Context,
										theme: Int,
										val listener: CancelCallback?
) : Dialog(context, theme), View.OnClickListener {
    init {
        setContentView(AppResources.LayoutIds.device_alias_confirm_dialog)
        findViewById<Button>(AppResources.ViewIds.ok_button)!!.setOnClickListener(this)
    }

    fun setMessage(message: String?) {
        val text = findViewById<TextView>(AppResources.ViewIds.confirm_message)!!
        text.text = message
    }

    override fun onBackPressed() {
        // Dialog's default back handling cancels the dialog when it is cancelable; the callback
        // runs afterwards.
        super.onBackPressed()
        if (listener != null)
            listener.onComplete()
    }

    override fun onClick(view: View) {
        if (view.id == AppResources.ViewIds.ok_button) {
            if (listener != null) {
                listener.onComplete()
            }
        }
        // Dismiss runs for every clicked view, whether or not it is the OK button.
        dismiss()
    }
}
