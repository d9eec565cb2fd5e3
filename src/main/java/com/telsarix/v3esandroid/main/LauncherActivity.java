package com.telsarix.v3esandroid.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import app.startup.InitFlow;

/**
 * The launcher entry. Until the first-run steps are done it runs them through InitFlow, in the
 * order notice, EULA, registration, permission panel, antivirus setup, initial scan; each screen
 * that ends with RESULT_OK moves to the next step, any other result closes the app, and a later
 * start resumes at the saved step. Once the steps are complete it opens MainActivity, passing on the
 * extras it was started with (e.g. "from" of a notification).
 */
public class LauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            runStep(InitFlow.getInitStep(this));
        }
    }

    private void runStep(int step) {
        if (step == InitFlow.STEP_COMPLETE) {
            new SettingsStore(this).putInt("main_init_step", InitFlow.STEP_COMPLETE);
            Intent main = new Intent(this, MainActivity.class);
            if (getIntent().getExtras() != null) {
                main.putExtras(getIntent().getExtras());
            }
            startActivity(main);
            finish();
        } else {
            InitFlow.runInitStep(this, step);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        switch (requestCode) {
            case InitFlow.REQUEST_NOTICE:
                runStep(InitFlow.STEP_EULA);
                break;
            case InitFlow.REQUEST_EULA:
                runStep(InitFlow.STEP_PREMIUM_A);
                break;
            case InitFlow.REQUEST_PREMIUM_A:
            case InitFlow.REQUEST_PREMIUM_C:
                runStep(InitFlow.STEP_PERMISSION_PANEL);
                break;
            case InitFlow.REQUEST_PERMISSION_PANEL:
                runStep(InitFlow.STEP_AV_SETUP);
                break;
            case InitFlow.REQUEST_AV_SETUP:
                runStep(InitFlow.STEP_SCAN);
                break;
            case InitFlow.REQUEST_SCAN:
                runStep(InitFlow.STEP_COMPLETE);
                break;
            default:
                break;
        }
    }
}
