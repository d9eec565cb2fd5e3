package com.telsarix.v3esandroid.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Looper;

import com.telsarix.v3esandroid.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Device admin: the screen asks for the admin and closes after success (kept out until the cycle builds). */
@RunWith(RobolectricTestRunner.class)
public class AdminSettingActivityTest {

    @Test
    public void activateAsksForDeviceAdminAndClosesAfterSuccess() {
        AdminSettingActivity a = Robolectric.buildActivity(AdminSettingActivity.class).setup().get();
        a.findViewById(AppResources.ViewIds.admin_activate_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.getAction());

        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
        assertFalse(a.findViewById(AppResources.ViewIds.admin_activate_button).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
    }
}
