package com.telsarix.v3esandroid.guidewizard;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.apiserver.eula.EulaResData;
import com.telsarix.v3esandroid.guidewizard.asynctask.EulaRequestTask;

import java.util.Locale;

/**
 * The licence agreement screen of the first run (InitFlow step 1) and of a changed EULA: shows the
 * bundled EULA and terms of use. Agreeing stores the agreement, the bundled file names (which
 * EulaUtils.hasEulaVersionChanged compares) and the server's EULA version when it has arrived, and
 * ends with RESULT_OK; declining or back ends with RESULT_CANCELED.
 */
public class EulaActivity extends AppCompatActivity {
    private String serverEulaVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        ((TextView) findViewById(R.id.eula_text)).setText(Html.fromHtml(EulaUtils.INSTANCE.getLocalizedEula(this), Html.FROM_HTML_MODE_LEGACY));
        ((TextView) findViewById(R.id.terms_text)).setText(Html.fromHtml(EulaUtils.INSTANCE.getLocalizedTermsOfUse(this), Html.FROM_HTML_MODE_LEGACY));
        findViewById(R.id.btn_eula_agree).setOnClickListener(v -> agree());
        findViewById(R.id.btn_eula_disagree).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // The version the server holds now; MainActivity compares it with the stored one.
        new EulaRequestTask(this, true, false, (reqType, res) -> onVersion(res)).execute();
    }

    private void onVersion(EulaResData res) {
        try {
            if (res != null && "1000".equals(res.getCode())) {
                serverEulaVersion = res.getData().getVersions().getTermId();
            }
        } catch (NullPointerException ignored) {
            // A response without data leaves the version unknown.
        }
    }

    private void agree() {
        GuideWizardPrefs.setEulaAgreed(this, true);
        GuideWizardPrefs.setEulaEngFileName(this, EulaUtils.INSTANCE.findEulaFile(this, Locale.ENGLISH.getLanguage()));
        GuideWizardPrefs.setEulaKorFileName(this, EulaUtils.INSTANCE.findEulaFile(this, Locale.KOREAN.getLanguage()));
        GuideWizardPrefs.setPrivacyEngFileName(this, EulaUtils.INSTANCE.findTermsOfUseFile(this, Locale.ENGLISH.getLanguage()));
        GuideWizardPrefs.setPrivacyKorFileName(this, EulaUtils.INSTANCE.findTermsOfUseFile(this, Locale.KOREAN.getLanguage()));
        if (serverEulaVersion != null) {
            GuideWizardPrefs.setEulaVersion(this, serverEulaVersion);
        }
        setResult(RESULT_OK);
        finish();
    }
}
