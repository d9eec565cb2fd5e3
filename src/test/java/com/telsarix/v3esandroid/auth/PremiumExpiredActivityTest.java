package com.telsarix.v3esandroid.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The screen MainActivity opens (request code 24) while the licence is not valid. */
@RunWith(RobolectricTestRunner.class)
public class PremiumExpiredActivityTest {
    private ActivityController<PremiumExpiredActivity> open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumExpiredActivity.class)
                .putExtra(PremiumExpiredActivity.EXTRA_TYPE, type);
        return Robolectric.buildActivity(PremiumExpiredActivity.class, intent).setup();
    }

    @Test
    public void expiredLicence_blocksUntilClosed_andClosingCancels() {
        ActivityController<PremiumExpiredActivity> controller = open(70);
        PremiumExpiredActivity activity = controller.get();
        assertTrue(PremiumExpiredActivity.isRunning);
        assertEquals(activity.getString(R.string.premium_expired),
                ((TextView) activity.findViewById(R.id.expired_message)).getText().toString());

        activity.onBackPressed();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertFalse(PremiumExpiredActivity.isRunning);
    }

    @Test
    public void licenceValidAgain_isShown_andItsOkReturnsResultOk() {
        PremiumExpiredActivity activity = open(72).get();
        assertEquals(activity.getString(R.string.premium_not_activated),
                ((TextView) activity.findViewById(R.id.expired_message)).getText().toString());

        PremiumExpiredActivity.showExpiredDialog();
        ShadowDialog.getLatestDialog().findViewById(AppResources.ViewIds.one_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
