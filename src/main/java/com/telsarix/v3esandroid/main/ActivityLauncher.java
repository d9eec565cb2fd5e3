/*
 * Opens the app's screens from a calling Activity, passing small int extras and request codes (3,
 * 5, 8, 16, 24, 1013) so that results come back to that Activity's onActivityResult. The context
 * must be an Activity, or the cast throws ClassCastException. The scan, update and both popup
 * entry points run the same guard chain before starting anything, and may answer with a one-button
 * notice dialog instead. startUpdate can send the user on to startUpdatePopup, which runs that
 * guard chain again. startPremiumExpired first asks any running ATActivity to finish.
 */
package com.telsarix.v3esandroid.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telsarix.v3esandroid.AppResources.StringIds;
import com.telsarix.v3esandroid.antitheft.ATActivity;
import com.telsarix.v3esandroid.antivirus.AntiVirusScanner;
import com.telsarix.v3esandroid.antivirus.ScanActivity;
import com.telsarix.v3esandroid.antivirus.scanlog.LogActivity;
import com.telsarix.v3esandroid.auth.PremiumExpiredActivity;
import com.telsarix.v3esandroid.common.dialog.DialogHelper;
import com.telsarix.v3esandroid.main.dialog.FileDeleteErrDialog;
import com.telsarix.v3esandroid.permission.PermissionPanelActivity;
import com.telsarix.v3esandroid.setting.AdminSettingActivity;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.smartupdate.SmartUpdateManager;
import com.telsarix.v3esandroid.smartupdate.UpdateActivity;
import com.telsarix.v3esandroid.smartupdate.UpdatePopupActivity;
import com.telsarix.v3esandroid.utils.NetworkUtils;

public class ActivityLauncher
{
    /**
     * The three close handlers have empty bodies, so dismissing any notice dialog starts nothing
     * further from this class.
     */
    private static void onNoticeDialogClosed(View view) {
    }

    private static void onPremiumNoticeClosed(View view) {
    }

    private static void onExpiredNoticeClosed(View view) {
    }

    /**
     * The result returns to the calling Activity under request code 16.
     */
    public static void startAdminSettings(Context context)
    {
        Intent intent = new Intent(context, AdminSettingActivity.class);
        ((Activity) context).startActivityForResult(intent, 16);

    }

    /**
     * Started with startActivity rather than for a result, so nothing comes back to the caller.
     */
    public static void startFileDeleteError(Context context)
    {
        Intent intent = new Intent(context, FileDeleteErrDialog.class);
        ((Activity) context).startActivity(intent);

    }

    public static void startScanLog(Context context, int nLogMode)
    {
        Intent intent = new Intent(context, LogActivity.class);
        // LogActivity receives the mode as an int under the extra key "logmode".
        intent.putExtra("logmode", nLogMode);
        ((Activity) context).startActivity(intent);
    }

    public static void startPermissionPanel(Activity activity) {
        // Takes an Activity directly, so no cast is needed. The intent comes ready-made from
        // PermissionPanelActivity.createVpnIntent, and its result arrives under request code 1013.
        activity.startActivityForResult(PermissionPanelActivity.createVpnIntent(activity), 1013);
    }

    public static void startPremiumExpired(Context context, int nRemainDays) {
        // Any running ATActivity, as flagged by its static isActive, is asked to finish before the
        // expired screen starts. The remaining-day count goes in under
        // PremiumExpiredActivity.EXTRA_TYPE, and the result returns with code 24.
        if (ATActivity.isActive) {
            ATActivity.requestFinish();
        }
        Intent intent = new Intent(context, PremiumExpiredActivity.class);
        intent.putExtra(PremiumExpiredActivity.EXTRA_TYPE, nRemainDays);
        ((Activity) context).startActivityForResult(intent, 24);
    }

    public static void startScan(Context context, int nScanType)
    {
        // Checks run in a fixed order and the first match wins. hasStatus(32) or scanner status 8,
        // 9 or 14 gives the service-unavailable notice. hasStatus(64) gives the update-in-progress
        // notice. Status 3 gives the scan-in-progress notice. Example: with status 3 and neither
        // update flag set, the scan notice appears and ScanActivity is not started.
        if (SmartUpdateManager.getInstance(context).hasStatus(32) || AntiVirusScanner.getInstance(context).getStatus() == 8 ||
                AntiVirusScanner.getInstance(context).getStatus() == 9|| AntiVirusScanner.getInstance(context).getStatus() == 14)
            showNotAvailableDialog(context);
        else if (SmartUpdateManager.getInstance(context).hasStatus(64))
            showSmartUpdateDialog(context);
        else if (AntiVirusScanner.getInstance(context).getStatus() == 3)
            showScanDialog(context);
        else
        {
            Intent intent = new Intent(context, ScanActivity.class);
            // REORDER_TO_FRONT brings an existing ScanActivity in the task to the top instead of
            // creating a second one. In that case the new "scantype" reaches it through
            // onNewIntent, not through its original intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("scantype", nScanType);
            ((Activity) context).startActivityForResult(intent, 3);
        }
    }

    public static void startUpdate(Context context)
    {
        if (SmartUpdateManager.getInstance(context).hasStatus(32) || AntiVirusScanner.getInstance(context).getStatus() == 8 ||
                AntiVirusScanner.getInstance(context).getStatus() == 9|| AntiVirusScanner.getInstance(context).getStatus() == 14)
            showNotAvailableDialog(context);
        else if (SmartUpdateManager.getInstance(context).hasStatus(64))
            showSmartUpdateDialog(context);
        else if (AntiVirusScanner.getInstance(context).getStatus() == 3)
            showScanDialog(context);
        else
        {
            // When getNetworkType returns 0 and preference_data_network is not set (default
            // false), UpdateActivity is not opened. startUpdatePopup(context, 2) runs instead,
            // repeating the guard chain before it starts UpdatePopupActivity.
            if (NetworkUtils.getNetworkType(context.getApplicationContext()) == 0 && !
                    new SettingsStore(context).getBoolean("preference_data_network", false))
            {
                startUpdatePopup(context, 2);
            }
            else
            {
                Intent intent = new Intent(context, UpdateActivity.class);
                ((Activity) context).startActivityForResult(intent, 5);
            }
        }
    }

    public static void startUpdatePopup(Context context, int nUpdatePopUntilCompletion)
    {
        if (SmartUpdateManager.getInstance(context).hasStatus(32) || AntiVirusScanner.getInstance(context).getStatus() == 8 ||
                AntiVirusScanner.getInstance(context).getStatus() == 9|| AntiVirusScanner.getInstance(context).getStatus() == 14)
            showNotAvailableDialog(context);
        else if (SmartUpdateManager.getInstance(context).hasStatus(64))
            showSmartUpdateDialog(context);
        else if (AntiVirusScanner.getInstance(context).getStatus() == 3)
            showScanDialog(context);
        else
        {
            // The result comes back under request code 8, the same code startUpdatePopupWithError
            // uses, so the caller cannot tell the two apart by code alone.
            Intent intent = new Intent(context, UpdatePopupActivity.class);
            intent.putExtra("updatepop", nUpdatePopUntilCompletion);
            ((Activity) context).startActivityForResult(intent, 8);
        }
    }

    public static void startUpdatePopupWithError(Context context, int nUpdatePopUntilCompletion, int nUpdateError)
    {
        if (SmartUpdateManager.getInstance(context).hasStatus(32) || AntiVirusScanner.getInstance(context).getStatus() == 8 ||
                AntiVirusScanner.getInstance(context).getStatus() == 9|| AntiVirusScanner.getInstance(context).getStatus() == 14)
            showNotAvailableDialog(context);
        else if (SmartUpdateManager.getInstance(context).hasStatus(64))
            showSmartUpdateDialog(context);
        else if (AntiVirusScanner.getInstance(context).getStatus() == 3)
            showScanDialog(context);
        else
        {
            Intent intent = new Intent(context, UpdatePopupActivity.class);
            intent.putExtra("updatepop", nUpdatePopUntilCompletion);
            // Same as startUpdatePopup, plus the error code under "updatepopcode". Without this
            // extra the popup receives only "updatepop".
            intent.putExtra("updatepopcode", nUpdateError);
            ((Activity) context).startActivityForResult(intent, 8);
        }
    }

    /**
     * All three notice dialogs share the notice_title heading and differ only in message text and
     * close handler.
     */
    private static void showNotAvailableDialog(Context context) {
        DialogHelper.showOneButtonDialog(context, context.getString(StringIds.notice_title), context.getString(StringIds.msg_service_unavailable), view -> onNoticeDialogClosed(view));
    }

    private static void showSmartUpdateDialog(Context context) {
        DialogHelper.showOneButtonDialog(context, context.getString(StringIds.notice_title), context.getString(StringIds.msg_update_in_progress), view -> onPremiumNoticeClosed(view));
    }

    private static void showScanDialog(Context context) {
        DialogHelper.showOneButtonDialog(context, context.getString(StringIds.notice_title), context.getString(StringIds.msg_scan_in_progress), view -> onExpiredNoticeClosed(view));
    }
}
