package com.telsarix.v3esandroid.webfiltering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.webfiltering.ui.BlockPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import detection.DetectOption;
import kotlin.Unit;

/** BlockedSiteRedirector's fallback for apps that cannot show the server page: the app's block page. */
@RunWith(RobolectricTestRunner.class)
public class BlockPageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void blockedUrlInAnAppWithoutBrowserPageOpensTheBlockPage() {
        DetectOption option = new DetectOption(null, null, (c, d) -> Unit.INSTANCE);
        BlockedSiteRedirector.INSTANCE.handleBlockedUrl(app, "http://malware.test/x", "com.facebook.katana", option,
                new WebFilteringServerData("http://127.0.0.1/blocked", "malware", "http://malware.test/x"));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BlockPageActivity.class.getName(), opened.getComponent().getClassName());
        BlockPageActivity page = Robolectric.buildActivity(BlockPageActivity.class, opened).setup().get();
        assertEquals("http://malware.test/x", ((TextView) page.findViewById(R.id.blockPageUrl)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.blockPageCategory)).getText().toString().contains("malware"));
        page.findViewById(R.id.blockPageClose).performClick();
        assertTrue(page.isFinishing());
    }
}
