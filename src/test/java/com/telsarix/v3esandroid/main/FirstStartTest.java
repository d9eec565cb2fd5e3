package com.telsarix.v3esandroid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.apiserver.common.APIServerUrl;
import com.telsarix.v3esandroid.auth.PremiumRegActivity;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.guidewizard.EulaActivity;
import com.telsarix.v3esandroid.guidewizard.GuideWizardPrefs;
import com.telsarix.v3esandroid.permission.PermissionNoticeActivity;
import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import apiserverstub.ManagementServer;
import app.startup.InitFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A first start: the launcher walks InitFlow's steps (notice, EULA, registration); registration goes
 * to the management-server stand-in, which refuses, and the app shows its own refusal dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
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
    public void launcher_showsNoticeThenEulaThenRegistration_andTheAcceptedEulaIsStored() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        Intent notice = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PermissionNoticeActivity.class.getName(), notice.getComponent().getClassName());
        shadowOf(launcher).receiveResult(notice, Activity.RESULT_OK, null);

        Intent eula = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EulaActivity.class.getName(), eula.getComponent().getClassName());
        EulaActivity eulaScreen = Robolectric.buildActivity(EulaActivity.class, eula).setup().get();
        // The EULA screen asks the server stand-in for the current version first.
        idleUntil(() -> server.received().size() > 0);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        eulaScreen.findViewById(com.telsarix.v3esandroid.R.id.btn_eula_agree).performClick();
        assertTrue(GuideWizardPrefs.getEulaAgreed(eulaScreen));
        shadowOf(launcher).receiveResult(eula, shadowOf(eulaScreen).getResultCode(), null);

        Intent reg = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PremiumRegActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals(InitFlow.STEP_PREMIUM_A, InitFlow.getInitStep(launcher));
    }

    @Test
    public void registration_buttonWaitsForValidEmailAndKey_andTheRefusalShowsTheAppsDialog() throws Exception {
        // The device's push token, as V3ESMessagingService.onNewToken stores it (the registration sends it).
        new SettingsStore(RuntimeEnvironment.getApplication()).putString(FcmTokenHelper.KEY_FCM_TOKEN, "push-token");
        // No MDM configuration: the device's restrictions service answers with an empty bundle.
        shadowOf((RestrictionsManager) RuntimeEnvironment.getApplication().getSystemService(Context.RESTRICTIONS_SERVICE))
                .setApplicationRestrictions(new Bundle());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PremiumRegActivity.class)
                .putExtra(PremiumRegActivity.REG_TYPE_EXTRA, 1);
        PremiumRegActivity reg = Robolectric.buildActivity(PremiumRegActivity.class, intent).setup().get();
        TextView button = reg.findViewById(AppResources.ViewIds.btn_register);
        EditText email = reg.findViewById(AppResources.ViewIds.edit_email);
        EditText key = reg.findViewById(AppResources.ViewIds.edit_activation_code);

        assertFalse(button.isEnabled());
        email.setText("not-an-address");
        key.setText("ABCD-EFGH");
        assertFalse(button.isEnabled());
        email.setText("user@example.com");
        key.setText("");
        assertFalse(button.isEnabled());
        key.setText("ABCD-EFGH");
        assertTrue(button.isEnabled());
        ((EditText) reg.findViewById(AppResources.ViewIds.edit_device_alias)).setText("Front desk");
        TextView aliasWarning = reg.findViewById(AppResources.ViewIds.text_warning);
        assertTrue(aliasWarning.isShown() && aliasWarning.getText().length() > 0);

        button.performClick();
        idleUntil(() -> server.received().stream().anyMatch(r -> r.api == APIServerUrl.REG));
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView title = dialog.findViewById(AppResources.ViewIds.title_text);
        assertEquals(reg.getString(AppResources.StringIds.reg_error_3001), title.getText().toString());
        assertFalse(reg.isFinishing());
    }
}
