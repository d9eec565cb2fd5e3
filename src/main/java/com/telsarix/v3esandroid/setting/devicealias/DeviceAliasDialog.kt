/*
 * Shows a device-alias result message in a dialog whose only button is OK. Pressing OK or the back
 * key invokes the optional CancelCallback's onComplete. The message is written into the
 * result_message view of a layout that init sets before any setMessage call can reach it.
 */
package com.telsarix.v3esandroid.setting.devicealias

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.callback.CancelCallback
import com.telsarix.v3esandroid.AppResources

class DeviceAliasDialog(context: Context,
							   theme: Int,
							   val listener: CancelCallback?
) : Dialog(context, theme), View.OnClickListener {
    init {
        setContentView(AppResources.LayoutIds.device_alias_result_dialog)
        findViewById<Button>(AppResources.ViewIds.ok_button)!!.setOnClickListener(this)
    }

    fun setMessage(message: String?) {
        val text = findViewById<TextView>(AppResources.ViewIds.result_message)!!
        text.text = message
    }

    override fun onBackPressed() {
        // Default back handling cancels the dialog when it is cancelable, and then the listener is
        // notified.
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
        // The dialog closes on every click, even when no listener is set.
        dismiss()
    }
}
