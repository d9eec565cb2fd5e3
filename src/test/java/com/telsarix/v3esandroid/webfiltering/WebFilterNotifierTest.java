package com.telsarix.v3esandroid.webfiltering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The enable-accessibility and enable-VPN notices, each under its own tag. */
@RunWith(RobolectricTestRunner.class)
public class WebFilterNotifierTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void accessibilityAndVpnNoticesShowAndCancelByTag() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        WebFilterNotifier.showAccessibilityNotification(app);
        WebFilterNotifier.showVpnNotification(app);

        Notification accessibility = shadowOf(nm).getNotification("parent.accessibility", 1105);
        Notification vpn = shadowOf(nm).getNotification("vpn.setting", 1105);
        assertEquals(app.getString(com.telsarix.v3esandroid.R.string.noti_accessibility_title),
                accessibility.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(2, accessibility.actions.length);
        assertEquals(app.getString(com.telsarix.v3esandroid.R.string.noti_vpn_title),
                vpn.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(2, vpn.actions.length);

        WebFilterNotifier.INSTANCE.cancelVpnNotification(app);
        assertNull(shadowOf(nm).getNotification("vpn.setting", 1105));
        assertEquals(accessibility, shadowOf(nm).getNotification("parent.accessibility", 1105));
    }
}
