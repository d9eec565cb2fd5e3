package com.telsarix.v3esandroid.guidewizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telsarix.v3esandroid.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About: the terms, privacy and open-source texts open. */
@RunWith(RobolectricTestRunner.class)
public class EulaDetailActivityTest {

    private EulaDetailActivity open(int category, String data) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EulaDetailActivity.class).putExtra("eula_category", category);
        if (data != null) i.putExtra("eula_category_data", data);
        return Robolectric.buildActivity(EulaDetailActivity.class, i).setup().get();
    }

    @Test
    public void termsWithoutServerTextShowTheBundledEula() {
        EulaDetailActivity a = open(0, null);
        String shown = ((TextView) a.findViewById(AppResources.ViewIds.eula_text)).getText().toString();
        assertEquals(androidx.core.text.HtmlCompat.fromHtml(EulaUtils.INSTANCE.getLocalizedEula(a), androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY).toString(), shown);
        assertTrue(!shown.contains("<br>"));
        assertTrue(shown.length() > 0);
    }

    @Test
    public void privacyShowsTheServerTextAndOpenSourceTheNoticePage() throws Exception {
        EulaDetailActivity privacy = open(1, "Privacy statement<br>v2");
        assertEquals("Privacy statement\nv2", ((TextView) privacy.findViewById(AppResources.ViewIds.eula_text)).getText().toString());

        EulaDetailActivity licences = open(2, null);
        assertEquals(View.GONE, licences.findViewById(AppResources.ViewIds.eula_text).getVisibility());
        String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) licences.findViewById(AppResources.ViewIds.eula_web)).getLastLoadedUrl();
        assertEquals(EulaUtils.INSTANCE.getOpenSourceNoticeUrl(), url);
        // the page is shipped: the asset the URL names lists the build's libraries
        try (java.io.InputStream page = licences.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("Gson"));
        }
    }
}
