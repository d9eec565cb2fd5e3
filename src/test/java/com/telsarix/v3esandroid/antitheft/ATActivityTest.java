package com.telsarix.v3esandroid.antitheft;

import static com.telsarix.v3esandroid.antitheft.AntiTheftTestSupport.activateAdmin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.telsarix.v3esandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The anti-theft screen lists each permission row and shows whether it is still needed. */
@RunWith(RobolectricTestRunner.class)
public class ATActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String title(ATActivity screen, int rowId) {
        return ((TextView) screen.findViewById(rowId).findViewById(R.id.tv_title)).getText().toString();
    }

    /** A row still to grant shows its check mark and is clickable; a granted one is not. */
    private static boolean required(ATActivity screen, int rowId) {
        View row = screen.findViewById(rowId);
        return row.findViewById(R.id.iv_check).getVisibility() == View.VISIBLE && row.isClickable();
    }

    @Test
    public void listsEachPermissionRowAndItsState() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        activateAdmin(app);

        ATActivity screen = Robolectric.buildActivity(ATActivity.class).setup().get();

        assertEquals(app.getString(R.string.setting_location_permission_title), title(screen, R.id.row_fine_location));
        assertEquals(app.getString(R.string.setting_location_settings_title), title(screen, R.id.row_location_settings));
        assertEquals(app.getString(R.string.setting_microphone_title), title(screen, R.id.row_microphone));
        assertEquals(app.getString(R.string.setting_system_guide_title), title(screen, R.id.row_system_guide_toast));
        assertEquals(app.getString(R.string.setting_auth_title), title(screen, R.id.row_auth));
        assertEquals(app.getString(R.string.setting_phone_state_title), title(screen, R.id.row_phone_state));

        assertTrue(required(screen, R.id.row_fine_location));
        assertFalse(required(screen, R.id.row_microphone));
        assertFalse(required(screen, R.id.row_system_guide_toast));
        assertFalse(required(screen, R.id.row_phone_state));
        assertTrue(ATActivity.isActive);
    }
}
