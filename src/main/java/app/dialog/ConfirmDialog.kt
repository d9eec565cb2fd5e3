/*
 * Confirmation dialog that loads its layout on construction and forwards cancel and OK presses,
 * plus the back key, to an optional CancelCallback. Each button click notifies the listener and
 * then dismisses the dialog.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.callback.CancelCallback
import com.telsarix.v3esandroid.AppResources

class ConfirmDialog(
    context: Context,
    themeId: Int,
    val listener: CancelCallback?
) : Dialog(context, themeId),
    View.OnClickListener{

    init {
        setContentView(AppResources.LayoutIds.dialog_confirm)
        findViewById<Button>(AppResources.ViewIds.btn_cancel)!!.setOnClickListener(this)
        findViewById<Button>(AppResources.ViewIds.btn_ok)!!.setOnClickListener(this)
    }

    public fun setMessage(message: String?){
        findViewById<TextView>(AppResources.ViewIds.tv_message)!!.text = message
    }

    override fun onBackPressed() {
        super.onBackPressed()
        listener?.onCancel()
    }

    override fun onClick(v: View) {
        when (v.id) {
            AppResources.ViewIds.btn_cancel -> {
                listener?.onCancel()
            }
            AppResources.ViewIds.btn_ok -> {
                listener?.onComplete()
            }
        }
        // Dismissal follows any click, including ids not matched above, so the listener always
        // runs before the dialog closes.
        dismiss()
    }

}
