/*
 * Dialog showing account details read from SettingsStore: the user email, an optional device
 * alias, and either a payment label or a formatted expiry date. bindContent sets the layout, so it
 * must run before setIconResource or setSubtitle; otherwise their findViewById calls return null
 * and fail on !!. The confirm button reports onComplete and the back key reports onCancel to the
 * listener. A confirm click also dismisses the dialog.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.callback.CancelCallback
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import java.text.DateFormat
import java.text.SimpleDateFormat

class PaymentInfoDialog(
    context: Context,
    themeId: Int,
    var listener: CancelCallback?
) : Dialog(context, themeId),
    View.OnClickListener {

    /**
     * Converts yyyyMMdd text to yyyy.MM.dd; any parse failure yields an empty string rather than
     * an exception.
     */
    private fun formatDate(rawDate: String): String {
        return try {
            val inputFormat: DateFormat = SimpleDateFormat("yyyyMMdd")
            val outputFormat = SimpleDateFormat("yyyy.MM.dd")
            outputFormat.format( inputFormat.parse(rawDate) )
        } catch (ex: Exception) {
            ""
        }
    }

    /**
     * Both settings default to 1, so with nothing stored the expiry branch runs. That branch needs
     * preference_expired_date to be stored, because !! throws on null. Types 2 and 3 show their
     * labels only when payment is enabled.
     */
    private fun bindPaymentInfo(settings: SettingsStore) {
        val paymentType = settings.getInt("preference_payment_type", 1)
        val isPayment = settings.getInt("preference_enable_payment", 1) == 1
        var date = ""
        if (paymentType == 2 && isPayment) {
            date = context.getString(AppResources.StringIds.payment_label) + context.getString(AppResources.StringIds.payment_label_type_2)
        } else if (paymentType == 3 && isPayment) {
            date = context.getString(AppResources.StringIds.payment_label) + context.getString(AppResources.StringIds.payment_label_type_3)
        } else {
            date = formatDate(settings.getString("preference_expired_date", null)!!)
        }
        findViewById<TextView>(AppResources.ViewIds.tv_expired_date)!!.text = String.format(context.getString(AppResources.StringIds.expired_date_format), date)
    }

    fun bindContent() {
        setContentView(AppResources.LayoutIds.dialog_payment_info)
        val settings = SettingsStore(context)
        findViewById<TextView>(AppResources.ViewIds.tv_user_email)!!.text = String.format(context.getString(AppResources.StringIds.user_email_format),
            settings.getString("preference_user_email", null) )
        val aliasView = findViewById<TextView>(AppResources.ViewIds.tv_device_alias)!!
        val alias = settings.getString("preference_user_device_alias", null)
        // A missing or empty alias hides the row with GONE, so it takes no layout space.
        if (alias.isNullOrEmpty()) {
            aliasView.visibility = View.GONE
        } else {
            aliasView.visibility = View.VISIBLE
            aliasView.text = String.format(aliasView.context.getString(AppResources.StringIds.device_alias_format), alias)
        }
        findViewById<Button>(AppResources.ViewIds.btn_confirm)!!.setOnClickListener(this)
        bindPaymentInfo(settings)
    }

    fun setIconResource(resource: Int) {
        findViewById<ImageView>(AppResources.ViewIds.iv_icon)!!.setImageResource(resource)
    }

    fun setSubtitle(subtitle: String?){
        findViewById<TextView>(AppResources.ViewIds.tv_subtitle)!!.text = subtitle
    }

    override fun onBackPressed() {
        super.onBackPressed()
        listener?.onCancel()
    }

    override fun onClick(v: View) {
        when (v.id) {
            AppResources.ViewIds.btn_confirm -> {
                listener?.onComplete()
            }
        }
        dismiss()
    }
}
