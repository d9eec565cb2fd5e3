package com.telsarix.v3esandroid.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.telsarix.v3esandroid.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help page: opens in its WebView, with the error and retry view when offline. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void helpOfflineShowsTheErrorViewAndRetryLoadsOnceOnline() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        android.webkit.WebView web = a.findViewById(AppResources.ViewIds.help_web_view);
        assertEquals(android.view.View.VISIBLE, a.findViewById(AppResources.ViewIds.help_error_layout).getVisibility());
        assertEquals(android.view.View.GONE, web.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        a.findViewById(AppResources.ViewIds.help_retry_button).performClick();
        assertEquals(a.getHelpUrl(), shadowOf(web).getLastLoadedUrl());
        assertTrue(a.getHelpUrl(), a.getHelpUrl().matches(".*/link\\.do\\?seq=\\d+&locale=[a-z]{2}"));
        assertEquals(android.view.View.GONE, a.findViewById(AppResources.ViewIds.help_error_layout).getVisibility());
    }
}
