package com.telsarix.v3esandroid.notimgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import junit.framework.AssertionFailedError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelper2Test {
    private Application app;
    private NotificationManager nm;
    private NotificationHelper2 helper;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new NotificationChannels(app).createChannels();
        helper = new NotificationHelper2(app);
    }

    private StatusBarNotification find(String tag) {
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            if (sbn.getId() == 1105 && tag.equals(sbn.getTag())) {
                return sbn;
            }
        }
        return null;
    }

    @Test
    public void recommendedUpdate_isPostedAfterSevenDays_andItsIgnoreActionDismissesIt() throws Exception {
        new SettingsStore(app).putLong("lastupdate", System.currentTimeMillis() - 8 * AppConstants.ONE_DAY_MILLIS);

        helper.showRecommendedUpdate();

        StatusBarNotification sbn = find("recommend.update");
        assertNotNull(sbn);
        Notification n = sbn.getNotification();
        assertEquals("etc", n.getChannelId());
        assertEquals(app.getString(R.string.total_days_passed_since_update, 8),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, n.actions.length);
        assertEquals(app.getString(R.string.ignore), n.actions[0].title.toString());

        Intent ignore = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals("recommend.update", ignore.getStringExtra("noti.id"));
        n.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(find("recommend.update"));
    }

    @Test
    public void recommendedUpdate_isNotPostedBeforeSevenDays() {
        new SettingsStore(app).putLong("lastupdate",
                System.currentTimeMillis() - 7 * AppConstants.ONE_DAY_MILLIS + AppConstants.ONE_HOUR_MILLIS);

        helper.showRecommendedUpdate();

        assertNull(find("recommend.update"));
    }

    @Test
    public void requestNotice_isPostedUnderItsTag_andCancelAllRemovesIt() {
        helper.showRequestNotice(0, true, false);

        StatusBarNotification sbn = find("validate");
        assertNotNull(sbn);
        assertEquals(app.getString(R.string.nt_review_now),
                sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((sbn.getNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        helper.cancelAll();

        assertNull(find("validate"));
    }

    @Test
    public void requestNotice_withoutUserAction_canBeSwipedAway() {
        helper.showRequestNotice(11, false, true);

        StatusBarNotification sbn = find("url.scan");
        assertEquals(app.getString(R.string.nt_some_threats_remain_needed_vaccine),
                sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, sbn.getNotification().flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void requestNotice_withAnUnknownId_failsTheAssertionAndPostsNothing() {
        try {
            helper.showRequestNotice(5, true, false);
            fail("an unknown request id must fail the assertion");
        } catch (AssertionFailedError expected) {
            // The id has no tag, so nothing may be posted for it.
        }
        assertEquals(0, nm.getActiveNotifications().length);
    }

    @Test
    public void requestResult_isPostedWithItsResult_andDismissRequestRemovesIt() {
        helper.showRequestResult(0, 1000);

        StatusBarNotification sbn = find("validate");
        assertNotNull(sbn);
        assertEquals(app.getString(R.string.nt_request_result, 1000),
                sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        helper.dismissRequest(0);

        assertNull(find("validate"));
    }

    @Test
    public void freeVersionNotice_isPosted_andCancelFreeVersionRemovesIt() {
        helper.showFreeVersionNotice();
        helper.showUnregisteredDevice();
        assertNotNull(find("using_free_version_now"));
        assertNotNull(find("unregisted_device"));

        helper.cancelFreeVersion();

        assertNull(find("using_free_version_now"));
        assertNull(find("unregisted_device"));
    }
}
