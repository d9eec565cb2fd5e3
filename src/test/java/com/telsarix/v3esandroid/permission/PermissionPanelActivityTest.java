package com.telsarix.v3esandroid.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The permission panel lists only the rows not yet granted; back asks to exit (kept out until the cycle builds). */
@RunWith(RobolectricTestRunner.class)
public class PermissionPanelActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The panel with notifications already allowed. */
    private PermissionPanelActivity open() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return Robolectric.buildActivity(PermissionPanelActivity.class, PermissionPanelActivity.createPermissionIntent(app)).setup().get();
    }

    @Test
    public void grantedRowsAreHiddenOthersOpenTheirScreenWithGuideAndBackAsksToExit() {
        PermissionPanelActivity a = open();
        assertEquals(View.GONE, a.findViewById(AppResources.ViewIds.notificationLayout).getVisibility());
        assertFalse(a.findViewById(AppResources.ViewIds.notificationBtn).isShown());
        assertEquals(View.VISIBLE, a.findViewById(AppResources.ViewIds.overlayLayout).getVisibility());
        assertEquals(app.getString(R.string.OVERLAY_TITLE), ((TextView) a.findViewById(R.id.tvOverlay)).getText().toString());
        // the summary format takes both the summary and the named missing permissions
        String description = ((TextView) a.findViewById(R.id.permissionDescriptionText)).getText().toString();
        assertTrue(description, description.contains(app.getString(R.string.phoneStateName)));

        a.findViewById(AppResources.ViewIds.overlayBtn).performClick();
        // getNextStartedActivity takes the latest first: the guide, started over the system screen
        assertEquals(com.telsarix.v3esandroid.systemguide.SystemGuideToggleActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());

        a.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void appPermissionsRowAsksForThePhoneStateByName() {
        PermissionPanelActivity a = open();
        a.findViewById(AppResources.ViewIds.appBtn).performClick();
        android.widget.TextView asked = ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.requestDescription);
        assertTrue(asked.getText().toString().contains(app.getString(AppResources.StringIds.permissionPhoneStateLabel)));
        // the request dialog holds none of the warning dialog's views
        assertNull(ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.warningButton));
    }
}
