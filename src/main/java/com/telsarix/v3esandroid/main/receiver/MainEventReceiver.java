/*
 * Reacts to system broadcasts and to one app-internal action. After boot it may start the
 * anti-theft command service, requests authentication from the server, and brings back the
 * filtering VPN if allowed. After an update of this app it clears notifications and restores the
 * VPN. Once the device is authenticated, a newly added package is scanned on a background thread
 * that waits for its APK path; the package may also be queued for reporting through WorkManager
 * and may cause a VPN restart if it is a filtered browser. The auth reply is routed by result code
 * to SettingWorker handlers.
 */
package com.telsarix.v3esandroid.main.receiver;

import detection.BrowserType;
import app.browser.BrowserApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.telsarix.v3esandroid.antitheft.ATCommandService;
import com.telsarix.v3esandroid.antivirus.AntiVirusManager;
import com.telsarix.v3esandroid.antivirus.AntiVirusScanner;
import com.telsarix.v3esandroid.apiserver.AuthApiHelper;
import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.appblock.AppLockEntryWorker;
import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.notimgr.NotificationHelper2;
import com.telsarix.v3esandroid.permission.PermissionChecker;
import com.telsarix.v3esandroid.permission.PermissionType;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.setting.SettingWorker;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.smartupdate.SmartUpdateManager;
import com.telsarix.v3esandroid.utils.application.AppInfo;
import com.telsarix.v3esandroid.webfiltering.VpnSetting;
import com.telsarix.v3esandroid.webfiltering.WebFilterManager;
import com.telsarix.v3esandroid.webfiltering.WebFilterSettings;
import com.telsarix.v3esandroid.webfiltering.WebFilteringSdkController;

import java.util.concurrent.TimeUnit;

public class MainEventReceiver extends BroadcastReceiver {

    public static final String DUMMY_MAIN_ACTION = "ACTION_START_DUMMYMAIN";

    /**
     * These static fields are shared by every receiver instance and by the install threads. Each
     * install thread is given its own package name when it is started.
     */
    private static Context appContext;
    private static String lastPackageName = "";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The application context is kept because the install thread goes on using it after
        // onReceive returns; the given context is the fallback when there is none.
        appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }

        String action = intent.getAction();
        // Broadcasts without an action are ignored.
        if (action == null) {
            return;
        }

        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED: {
                SettingsStore settings = new SettingsStore(appContext);

                startAtCommandIfEnabled(settings);
                String custSeq = settings.getString("preference_cust_seq", null);
                String deviceSeq = settings.getString("preference_device_seq", null);
                String installKey = settings.getString("preference_install_key", null);
                String clientSeq = settings.getString("preference_client_seq", null);
                // When never stored, initscancompleted defaults to false and the notification flag
                // to true; together they only decide whether an update check follows the auth
                // reply.
                boolean initscancompleted = settings.getBoolean("initscancompleted", false);
                boolean notificationIconState = settings.getBoolean("preference_noti_icon_state", true);
                requestAuth(appContext, initscancompleted, custSeq, deviceSeq, installKey, clientSeq, notificationIconState);
                restoreVpnIfAllowed(appContext);
            }
            break;

            case Intent.ACTION_PACKAGE_ADDED: {
                // Package events are ignored until authentication has succeeded.
                if (!AuthState.isAuthSuccessful(appContext)) {
                    return;
                }

                final String addedPackageName = intent.getData().getSchemeSpecificPart();
                lastPackageName = addedPackageName;
                // The APK lookup may sleep, so it runs off the main thread. The lambda captures
                // addedPackageName rather than the shared static, so a later install cannot change
                // which package this thread handles.
                new Thread(() -> waitForPackageInfoAndReport(addedPackageName)).start();
                // Runs on the receiving thread right after the assignment above, so
                // lastPackageName still equals the added package here.
                checkPackageForWebFilter(lastPackageName);
            }
            break;

            case Intent.ACTION_MY_PACKAGE_REPLACED: {
                // Clears notifications after the app is replaced, then restores the filtering VPN
                // under the same rule as at boot.
                NotificationHelper2 notificationHelper = new NotificationHelper2(context);
                notificationHelper.cancelAll();
                restoreVpnIfAllowed(appContext);
            }
            break;

            case "ACTION_RTS_OBSERVING": {
                if (!AuthState.isAuthSuccessful(appContext)) {
                    return;
                }

                String pkgName = intent.getStringExtra("PARAM_NAME");
                String pkgPath = intent.getStringExtra("PARAM_PATH");
                // Scans only when both extras are present and non-empty, using mode 2 where the
                // install path uses 1.
                if (!TextUtils.isEmpty(pkgPath) && !TextUtils.isEmpty(pkgName)) {
                    AntiVirusScanner scanner = AntiVirusScanner.getInstance(appContext);
                    if (scanner != null) {
                        scanner.startSingleScan(pkgPath, pkgName, 2);
                    }
                }
            }
        }
    }

    /**
     * Starts filtering only when all three hold: web filter on, filter type zero and VPN
     * permission granted. If any one is false, the VPN stays off.
     */
    private void restoreVpnIfAllowed(Context context) {
        boolean useWebFilter = WebFilterSettings.isWebFilterUsed(context);
        boolean vpnFilterType = WebFilterSettings.isFilterTypeZero(context);
        boolean vpnAllow = PermissionChecker.isPermissionGranted(context, PermissionType.VPN_PREPARE);

        if (useWebFilter && vpnFilterType && vpnAllow) {
            WebFilteringSdkController.start(context);
        }
    }

    private void startUpdateCheck(Context context) {
        AntiVirusManager.getInstance(context, 0);

        // Without successful auth it sends request 7 to StaticService; otherwise it asks
        // SmartUpdateManager for an update.
        if (!AuthState.isAuthSuccessful(context.getApplicationContext())) {
            StaticService.sendRequest(context, 7);
        } else {
            SmartUpdateManager.getInstance(appContext)
                    .requestUpdate(2, false);
        }
    }

    private void onAuthResponse(Context context, boolean initAutoScan, boolean isShowNotificaiton, int statusCode, AuthResData data) {
        // A null reply counts as a failure and never leads to an update check.
        if (data == null) {
            handleAuthFailure(context);
            return;
        }

        // Code 1000 applies the auth data and continues. Codes 2003, 3008, 3101 and 5003 return
        // after their handler. Any other code skips the handlers but can still reach the update
        // check.
        int authCode = Integer.valueOf(data.getCode());
        if (1000 == authCode) {
            handleAuthSuccess(context, data);
        } else if (2003 == authCode) {
            handleAuthExpired(context);
            return;
        } else if (3008 == authCode
                || 3101 == authCode
                || 5003 == authCode) {
            handleAuthBlocked(context);
            return;
        }

        // For example, a 1000 reply with initscancompleted true and the notification flag true
        // runs the update check; a 2003 reply never does.
        if (initAutoScan && isShowNotificaiton) {
            startUpdateCheck(context);
        }
    }

    /**
     * Waits for the APK path and scans it, then queues an app-list report only when
     * preference_app_control_use_yn is true; the report is queued even if no path was found.
     */
    private void waitForPackageInfoAndReport(String packageName) {
        String apkPath = AppInfo.getApkPath(appContext, packageName);
        int count = 0;

        // The path of a freshly installed package may not be available yet, so retry a few times
        while (apkPath == null || apkPath.length() == 0) {
            // An interrupt only cuts this wait short; the loop keeps counting retries.
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
            }
            apkPath = AppInfo.getApkPath(appContext, packageName);

            count++;
            // After the first lookup there are up to four retries 250 ms apart, so at most five
            // lookups and about one second of sleep before giving up.
            if (count > 3) {
                break;
            }
        }

        // If the path never appeared, no scan runs, but the report step below still does.
        if (apkPath != null && apkPath.length() > 0) {
            AntiVirusScanner scanner = AntiVirusScanner.getInstance(appContext);
            if (scanner != null) {
                scanner.startSingleScan(apkPath, packageName, 1);
            }
        }

        SettingsStore settings = new SettingsStore(appContext);
        boolean forceCheckEnabled = settings.getBoolean("preference_app_control_use_yn", false);
        if (!forceCheckEnabled) {
            return;
        }

        enqueueAppListSend(appContext, packageName);
    }

    private void enqueueAppListSend(Context context, String pkgName) {

        Data data = new Data.Builder()
                .putInt("PARAM_TYPE", 2)
                .putString("PARAM_PKG_NAME", pkgName)
                .build();

        // The work waits until a network is connected, and the 1 ms initial delay lets it run as
        // soon as that holds. The tag lets the queued work be looked up or cancelled by
        // TAG_APP_ADD.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED) // 네트워크 연결 옵션 적용 선택.
                .build();

        OneTimeWorkRequest worker = new OneTimeWorkRequest.Builder(AppLockEntryWorker.class)
                .addTag("TAG_APP_ADD")
                .setInitialDelay(1L, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(context).enqueue(worker);
        AppLogger.log("RESERVE", "regAppListSendWorker addQueue :" + pkgName);
    }

    /**
     * Restarts the VPN only when all of these hold: web filtering is on with filter type zero, the
     * package is a known browser, filtering is enabled for that browser, the filtering VPN is
     * running, and the package also matches a BrowserType entry.
     */
    private void checkPackageForWebFilter(String packageName) {
        boolean useWebFilter = WebFilterSettings.isWebFilterUsed(appContext);
        boolean vpnFilterType = WebFilterSettings.isFilterTypeZero(appContext);

        BrowserApp browserApp = BrowserApp.findByPackage(lastPackageName);
        if (!useWebFilter || !vpnFilterType || browserApp == null) {
            return;
        }

        boolean enabledBrowser = WebFilterManager.isEnabledFor(appContext, browserApp);
        boolean vpnStarted = WebFilteringSdkController.isWebFilteringEnabled(appContext);
        if (!(enabledBrowser && vpnStarted)) {
            return;
        }

        // The loop stops at the first matching package name, so the VPN restarts at most once per
        // call.
        BrowserType[] browserTypes = BrowserType.values();
        for (BrowserType type : browserTypes) {
            String name = type.getPackageName();
            if (name.equals(packageName)) {
                VpnSetting.restartVpn(appContext);
                break;
            }
        }
    }

    /**
     * Each auth outcome handler builds a new SettingWorker for a single call and keeps no state in
     * the receiver.
     */
    private void handleAuthSuccess(Context context, AuthResData data) {
        new SettingWorker().applyAuthData(context, data);
    }

    private void handleAuthFailure(Context context) {
        new SettingWorker().getRemainDays(context);
    }

    private void handleAuthExpired(Context context) {
        new SettingWorker().onExpired(context);
    }

    private void handleAuthBlocked(Context context) {
        new SettingWorker().resetOnDeactivate(context);
    }

    private void requestAuth(Context context, boolean initAutoScan, String custSeq, String deviceSeq,
                             String installKey, String clientSeq, boolean isShowNotificaiton) {
        AuthApiHelper apiHelper = new AuthApiHelper(context);
        // The callback later runs with the same captured context and flags; statusCode is passed
        // through, but onAuthResponse decides only from data.
        apiHelper.requestAsyncAuth((statusCode, data) -> {
            onAuthResponse(context, initAutoScan, isShowNotificaiton, statusCode, data);
        });
    }

    private void startAtCommandIfEnabled(SettingsStore settings) {
        // The command service starts only when AT_USING is stored as true. The extra marks the
        // start as coming from boot, and startForegroundService requires the service to enter the
        // foreground promptly.
        boolean atUsing = settings.getBoolean("AT_USING", false);
        if (atUsing) {
            Intent atCommandStartIntent = new Intent(appContext, ATCommandService.class);
            atCommandStartIntent.putExtra("ATBootCompleted", true);
            appContext.startForegroundService(atCommandStartIntent);
        }
    }
}
