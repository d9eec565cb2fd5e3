package com.telsarix.v3esandroid.guidewizard

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.telsarix.v3esandroid.AppResources

/**
 * Shows one of the texts linked from the About screen: extra "eula_category" 0 = software terms,
 * 1 = privacy statement, 2 = open-source licences. For 0 and 1 the text the server sent
 * ("eula_category_data") is shown, else the bundled asset (EULA, terms of use); 2 loads the bundled
 * open-source notice page.
 */
class EulaDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.LayoutIds.activity_eula_detail)
        val category = intent.getIntExtra(EXTRA_CATEGORY, CATEGORY_TERMS)
        val data = intent.getStringExtra(EXTRA_CATEGORY_DATA)
        val textView = findViewById<TextView>(AppResources.ViewIds.eula_text)!!
        val webView = findViewById<WebView>(AppResources.ViewIds.eula_web)!!
        when (category) {
            CATEGORY_OPEN_SOURCE -> {
                setTitle(AppResources.StringIds.eula_open_source_title)
                textView.visibility = View.GONE
                webView.loadUrl(EulaUtils.getOpenSourceNoticeUrl())
            }
            CATEGORY_PRIVACY -> {
                setTitle(AppResources.StringIds.eula_privacy_title)
                webView.visibility = View.GONE
                textView.text = data ?: EulaUtils.getLocalizedTermsOfUse(this)
            }
            else -> {
                setTitle(AppResources.StringIds.eula_terms_title)
                webView.visibility = View.GONE
                textView.text = data ?: EulaUtils.getLocalizedEula(this)
            }
        }
    }

    companion object {
        const val EXTRA_CATEGORY = "eula_category"
        const val EXTRA_CATEGORY_DATA = "eula_category_data"
        const val CATEGORY_TERMS = 0
        const val CATEGORY_PRIVACY = 1
        const val CATEGORY_OPEN_SOURCE = 2
    }
}
