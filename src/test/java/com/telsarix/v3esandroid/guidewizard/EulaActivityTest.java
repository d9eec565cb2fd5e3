package com.telsarix.v3esandroid.guidewizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import apiserverstub.ManagementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run licence agreement screen (InitFlow step 1). */
@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {
    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        server = ManagementServer.start();
        new SettingsStore(RuntimeEnvironment.getApplication()).putString(PreferenceKeys.V3ES_API_SERVER_URL, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void agreeing_storesTheAgreementAndVersions_soTheEulaCountsAsUnchanged() throws Exception {
        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.eula_text)).getText().length() > 0);
        assertTrue(EulaUtils.INSTANCE.hasEulaVersionChanged(activity));
        idleUntil(() -> server.received().size() > 0);
        // The answer comes back through the main looper shortly after the request.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        activity.findViewById(R.id.btn_eula_agree).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertTrue(GuideWizardPrefs.getEulaAgreed(activity));
        assertEquals("eula/EULA_ENG.txt", GuideWizardPrefs.getEulaEngFileName(activity));
        assertEquals("EULA", GuideWizardPrefs.getEulaVersion(activity));
        assertFalse(EulaUtils.INSTANCE.hasEulaVersionChanged(activity));
    }

    @Test
    public void declining_endsWithCanceled_andStoresNothing() {
        EulaActivity activity = Robolectric.buildActivity(EulaActivity.class).setup().get();

        activity.findViewById(R.id.btn_eula_disagree).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertFalse(GuideWizardPrefs.getEulaAgreed(activity));
        assertNull(GuideWizardPrefs.getEulaEngFileName(activity));
    }
}
