package com.telsarix.v3esandroid.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** AV setup: the chosen scan options are saved and the screen returns RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class AVSetupActivityTest {

    @After
    public void engineLicenceEnds() throws Exception {
        ScanTestSupport.engineLicenceEnds();
    }

    @Test
    public void optionsAreSavedAndResultOkReturns() {
        Application app = ScanTestSupport.app();
        AVSetupActivity activity = Robolectric.buildActivity(AVSetupActivity.class).setup().get();
        SettingsStore settings = new SettingsStore(app);

        ((ToggleButton) activity.findViewById(AppResources.ViewIds.detail_toggle)).setChecked(true);
        ((ToggleButton) activity.findViewById(AppResources.ViewIds.cloud_toggle)).setChecked(true);
        ((CheckBox) activity.findViewById(AppResources.ViewIds.network_check_box)).setChecked(false);

        activity.findViewById(AppResources.ViewIds.submit_button).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        assertTrue(settings.getBoolean("preference_scan_detail", false));
        assertFalse(settings.getBoolean("preference_scan_pua", true));
        assertTrue(settings.getBoolean("preference_scan_cloud", false));
        assertFalse(settings.getBoolean("preference_data_network", true));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
