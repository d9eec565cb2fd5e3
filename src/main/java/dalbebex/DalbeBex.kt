/*
 * Shows a patch-update dialog and reports the user's choice to a ButtonClickListener. bindView
 * must run before show, because it inflates the layout, stores the listener and wires both
 * buttons. The yes button's label depends on the saved "patch_optionYN" value. A yes click, a
 * later click and the back key report RESULT_YES, RESULT_LATER and RESULT_BACK.
 */
package dalbebex

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.Button
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import patchlistener.ButtonClickListener

class DalbeBex(
    val activity: Activity,
    theme: Int,
) : Dialog(activity, theme),
    View.OnClickListener {
    /**
     * These are the codes passed to ButtonClickListener.onButtonClick.
     */
    companion object {
        const val RESULT_LATER: Int = 0
        const val RESULT_YES: Int = 1
        const val RESULT_BACK: Int = 2
    }

    private var listener: ButtonClickListener? = null

    fun bindView(
        layoutId: Int,
        listener: ButtonClickListener?,
    ) {
        setContentView(layoutId)

        this.listener = listener

        // This is "" when the value is unset. Any value other than "N", including "", gives the
        // yes button the required-update label.
        val patchOptionYn: String = SettingsStore(activity).getString("patch_optionYN", "")

        // The !! throws if the layout has no such button.
        val todayNo = findViewById<Button>(AppResources.ViewIds.patch_yes_button)!!
        if (patchOptionYn == "N") {
            todayNo.text = activity.resources.getString(AppResources.StringIds.patch_update_optional)
        } else {
            todayNo.text = activity.resources.getString(AppResources.StringIds.patch_update_required)
        }
        todayNo.setOnClickListener(this)

        findViewById<Button>(AppResources.ViewIds.patch_later_button)!!.setOnClickListener(this)
    }

    override fun onBackPressed() {
        // The listener is called before super.onBackPressed closes the dialog.
        listener?.onButtonClick(RESULT_BACK)
        super.onBackPressed()
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == AppResources.ViewIds.patch_yes_button) {
            listener?.onButtonClick(RESULT_YES)
        } else if (id == AppResources.ViewIds.patch_later_button) {
            listener?.onButtonClick(RESULT_LATER)
        }

        // The dialog closes after any click, including one on a view id that neither branch
        // matches.
        dismiss()
    }

    private fun resetSoftInputMode() {
        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        resetSoftInputMode()
    }
}
