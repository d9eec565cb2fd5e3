/*
 * Saves an onboarding step number under "main_init_step" and opens the screen for that step.
 * getInitStep reads the saved number back, and runInitStep saves a new number and then starts the
 * matching screen. Each screen is started with startActivityForResult under its own request code,
 * followed by the shared enter/exit animation. The request code comes back to the launching
 * activity's onActivityResult, which is where the result of each step arrives.
 */
package app.startup

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.antivirus.AVSetupActivity
import com.telsarix.v3esandroid.antivirus.ScanActivity
import com.telsarix.v3esandroid.auth.PremiumRegActivity
import com.telsarix.v3esandroid.guidewizard.EulaActivity
import com.telsarix.v3esandroid.main.AppLogger
import com.telsarix.v3esandroid.permission.PermissionNoticeActivity
import com.telsarix.v3esandroid.permission.PermissionPanelActivity
import com.telsarix.v3esandroid.settingmgr.SettingsStore

object InitFlow {
    /**
     * Step values are not sequential (the permission panel is 31) and are both saved and matched
     * in runInitStep, so changing a value changes how an already-saved step is read back.
     */
    const val STEP_NOTICE = 0
    const val STEP_EULA = 1
    const val STEP_PREMIUM_A = 3
    const val STEP_PERMISSION_PANEL = 31
    const val STEP_AV_SETUP = 4
    const val STEP_SCAN = 5
    const val STEP_COMPLETE = 6
    const val STEP_PREMIUM_C = 7
    /**
     * The request codes run from 10000 to 10006, one per screen; they must stay distinct so
     * onActivityResult can tell which screen returned.
     */
    const val REQUEST_NOTICE = 10000
    const val REQUEST_EULA = 10001
    const val REQUEST_PERMISSION_PANEL = 10002
    const val REQUEST_PREMIUM_A = 10003
    const val REQUEST_AV_SETUP = 10004
    const val REQUEST_SCAN = 10005
    const val REQUEST_PREMIUM_C = 10006

    /**
     * Returns 0 (STEP_NOTICE) when no step has been saved yet, so a first launch starts at the
     * permission notice.
     */
    @JvmStatic
    fun getInitStep(context: Context): Int =
        SettingsStore(context).getInt("main_init_step", 0)

    private fun startAvSetup(activity: Activity) {
        val intent = Intent(activity, AVSetupActivity::class.java)
        activity.startActivityForResult(intent, REQUEST_AV_SETUP)
        // overridePendingTransition has to follow the start call so that it applies to this
        // transition; every launcher here uses the same pair of animations.
        activity.overridePendingTransition(AppResources.AnimIds.enter, AppResources.AnimIds.exit)
    }

    private fun startEula(activity: Activity) {
        val intent = Intent(activity, EulaActivity::class.java)
        activity.startActivityForResult(intent, REQUEST_EULA)
        activity.overridePendingTransition(AppResources.AnimIds.enter, AppResources.AnimIds.exit)
    }

    // Saves the step and starts the screen that belongs to it
    @JvmStatic
    fun runInitStep(activity: Activity, step: Int) {
        // The step is saved before its screen starts, so getInitStep returns it even if the app is
        // closed while that screen is open.
        SettingsStore(activity).putInt("main_init_step", step)
        AppLogger.log("xxxxxxxxx INIT STEP : $step")
        // A value with no branch, such as STEP_COMPLETE (6), is saved and logged but opens no
        // screen.
        when (step) {
            STEP_NOTICE -> startPermissionNotice(activity)
            STEP_EULA -> startEula(activity)
            STEP_PREMIUM_A -> startPremiumA(activity)
            STEP_AV_SETUP -> startAvSetup(activity)
            STEP_SCAN -> startScan(activity)
            STEP_PREMIUM_C -> startPremiumC(activity)
            STEP_PERMISSION_PANEL -> startPermissionPanel(activity)
        }

    }

    private fun startPremiumC(activity: Activity) {
        val intent = Intent(activity, PremiumRegActivity::class.java)
        // Both premium steps open PremiumRegActivity; this one passes 3 in REG_TYPE_EXTRA, while
        // startPremiumA passes 1.
        intent.putExtra(PremiumRegActivity.REG_TYPE_EXTRA, 3)
        activity.startActivityForResult(intent, REQUEST_PREMIUM_C)
        activity.overridePendingTransition(AppResources.AnimIds.enter, AppResources.AnimIds.exit)
    }

    private fun startPermissionNotice(activity: Activity) {
        val intent = Intent(activity, PermissionNoticeActivity::class.java)
        activity.startActivityForResult(intent, REQUEST_NOTICE)
        activity.overridePendingTransition(AppResources.AnimIds.enter, AppResources.AnimIds.exit)
    }

    private fun startPermissionPanel(activity: Activity) {
        // The intent comes from PermissionPanelActivity's own factory instead of a plain class
        // intent.
        val intent = PermissionPanelActivity.createPermissionIntent(activity)
        activity.startActivityForResult(intent, REQUEST_PERMISSION_PANEL)
        activity.overridePendingTransition(AppResources.AnimIds.enter, AppResources.AnimIds.exit)
    }

    private fun startPremiumA(activity: Activity) {
        val intent = Intent(activity, PremiumRegActivity::class.java)
        intent.putExtra(PremiumRegActivity.REG_TYPE_EXTRA, 1)
        activity.startActivityForResult(intent, REQUEST_PREMIUM_A)
        activity.overridePendingTransition(AppResources.AnimIds.enter, AppResources.AnimIds.exit)
    }

    private fun startScan(activity: Activity) {
        val intent = Intent(activity, ScanActivity::class.java)
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings a ScanActivity already in the task to the front
        // instead of creating a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("scantype", 12)
        activity.startActivityForResult(intent, REQUEST_SCAN)
        activity.overridePendingTransition(AppResources.AnimIds.enter, AppResources.AnimIds.exit)
    }
}
