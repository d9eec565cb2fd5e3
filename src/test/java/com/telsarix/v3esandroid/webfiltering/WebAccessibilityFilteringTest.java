package com.telsarix.v3esandroid.webfiltering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.webfiltering.ui.BlockPageActivity;

import apiserverstub.ManagementServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A browser URL read by WebAccessibilityService goes through the URL detection SDK to
 * WebFilteringSdkController's listener, UrlFilter asks the management-server stand-in (URLSCAN), and
 * an unsafe URL opens the server block page in the browser or the app's block page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAccessibilityFilteringTest {

    /** The app's service, with the screen it reads given by the test. */
    public static class ScreenService extends WebAccessibilityService {
        AccessibilityNodeInfo root;

        @Override
        public AccessibilityNodeInfo getRootInActiveWindow() {
            return root;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ManagementServer server;
    private ScreenService service;

    @Before
    public void setUp() throws Exception {
        server = ManagementServer.start();
        SettingsStore settings = new SettingsStore(app);
        settings.putString(PreferenceKeys.V3ES_API_SERVER_URL, server.url());
        settings.putString("preference_cust_seq", "11");
        settings.putString("preference_device_seq", "22");
        WebFilteringSdkController.INSTANCE.initialize(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        service = Robolectric.setupService(ScreenService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AccessibilityNodeInfo node(String className, int top, int bottom, String text, int left, int right) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        node.setBoundsInScreen(new Rect(left, top, right, bottom));
        return node;
    }

    private static AccessibilityNodeInfo screen(AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", 0, 1900, null, 0, 1000);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(root).addChild(child);
        }
        return root;
    }

    private void send(String packageName, AccessibilityNodeInfo root) {
        service.root = root;
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName("Activity");
        service.onAccessibilityEvent(event);
    }

    /** Runs the main looper until an activity is started or the time is up. */
    private Intent awaitStartedActivity(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent started = null;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) Thread.sleep(20);
        }
        return started;
    }

    @Test
    public void unsafeChromeUrlOpensTheServerBlockPageInChrome() throws Exception {
        send("com.android.chrome", screen(node("android.widget.EditText", 40, 100, "malware.test/page", 0, 1000)));

        Intent opened = awaitStartedActivity(5000);
        assertEquals("com.android.chrome", opened.getPackage());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        String page = opened.getDataString();
        assertTrue(page, page.startsWith(server.url() + "/blocked?localeCode="));
        assertTrue(page, page.endsWith("&category=malware&url=http%3A%2F%2Fmalware.test%2Fpage"));
    }

    @Test
    public void unsafeUrlInAnSnsAppOpensTheAppBlockPage() throws Exception {
        AccessibilityNodeInfo close = node("android.widget.ImageView", 30, 90, null, 900, 1000);
        close.setClickable(true);
        send("com.instagram.android", screen(node("android.webkit.WebView", 200, 1800, null, 0, 1000),
                node("android.widget.TextView", 30, 90, "login.phishing.test", 0, 800), close));

        Intent opened = awaitStartedActivity(5000);
        assertEquals(BlockPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://login.phishing.test", opened.getStringExtra("url"));
        assertEquals("phishing", opened.getStringExtra("category"));
        // the in-app page was closed through its X button first
        assertEquals(1, shadowOf(close).getPerformedActions().size());
    }

    @Test
    public void safeUrlPasses() throws Exception {
        send("com.android.chrome", screen(node("android.widget.EditText", 40, 100, "news.example", 0, 1000)));
        long end = System.currentTimeMillis() + 5000;
        while (server.received().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
        String body = String.valueOf(server.received().get(0).json);
        assertTrue(body, body.contains("news.example"));
        assertNull(awaitStartedActivity(500));
    }
}
