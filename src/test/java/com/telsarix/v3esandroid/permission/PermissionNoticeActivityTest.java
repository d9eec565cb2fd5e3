package com.telsarix.v3esandroid.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.telsarix.v3esandroid.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Permission notice: the permissions are described, and Confirm returns RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class PermissionNoticeActivityTest {

    @Test
    public void describesThePermissionsAndConfirmReturnsOk() {
        PermissionNoticeActivity a = Robolectric.buildActivity(PermissionNoticeActivity.class).setup().get();
        TextView vpnTitle = a.findViewById(AppResources.ViewIds.vpn_layout).findViewById(AppResources.ViewIds.permission_name);
        assertEquals(a.getString(AppResources.StringIds.VPN_TITLE), vpnTitle.getText().toString());

        a.findViewById(AppResources.ViewIds.confirm_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
