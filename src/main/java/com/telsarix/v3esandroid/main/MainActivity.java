/*
 * Main screen of the security app, coordinating startup, server callbacks and periodic status
 * display. On creation it builds the drawer and two stacked fragments (safe and warning). Once
 * InitFlow reports step 6, it also runs product init, an async auth request, launch-intent
 * handling, the EULA check and a remote-config fetch. Auth, EULA and remote-config responses
 * arrive through the listener methods and feed refreshFragments, which applies the last auth
 * result to both fragments and may open the premium-expired screen. A static handler carries
 * delayed messages, and its periodic-refresh message drives refreshStatus, which mirrors
 * CardManager's cards into the warning fragment, swaps the visible fragment and reposts itself
 * while the activity is resumed. A static flag lets only one instance run at a time.
 */
package com.telsarix.v3esandroid.main;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.common.api.GoogleApiClient;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.antivirus.AntiVirusManager;
import com.telsarix.v3esandroid.antivirus.AntiVirusScanner;
import com.telsarix.v3esandroid.antivirus.FloatingHelpService;
import com.telsarix.v3esandroid.apiserver.AuthApiHelper;
import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.apiserver.eula.EulaResData;
import com.telsarix.v3esandroid.apiserver.listener.AuthApiListener;
import com.telsarix.v3esandroid.apiserver.listener.EulaApiListener;
import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.auth.PremiumExpiredActivity;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.common.dialog.CustomDialog;
import com.telsarix.v3esandroid.common.dialog.DialogHelper;
import com.telsarix.v3esandroid.guardguide.GuardGuideSettings;
import com.telsarix.v3esandroid.guidewizard.EulaUtils;
import com.telsarix.v3esandroid.guidewizard.GuideWizardPrefs;
import com.telsarix.v3esandroid.guidewizard.asynctask.EulaRequestTask;
import com.telsarix.v3esandroid.main.asynctask.ProductInitTask;
import com.telsarix.v3esandroid.main.fragment.FragmentSafe;
import com.telsarix.v3esandroid.main.fragment.FragmentWarning;
import com.telsarix.v3esandroid.main.menu.MenuAdapter;
import com.telsarix.v3esandroid.main.menu.MenuHandler;
import com.telsarix.v3esandroid.notice.NoticeHelper;
import com.telsarix.v3esandroid.notimgr.NotificationHelper;
import com.telsarix.v3esandroid.notimgr.NotificationHelper2;
import com.telsarix.v3esandroid.odm.OdmProvider;
import com.telsarix.v3esandroid.permission.PermissionChecker;
import com.telsarix.v3esandroid.permission.PermissionDialog;
import com.telsarix.v3esandroid.permission.PermissionPanelActivity;
import com.telsarix.v3esandroid.permission.PermissionResult;
import com.telsarix.v3esandroid.permission.PermissionType;
import com.telsarix.v3esandroid.permission.PermissionUtils;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.setting.SettingWorker;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.smartupdate.SmartUpdateManager;
import com.telsarix.v3esandroid.smartupdate.SmartUpdateReceiver;
import com.telsarix.v3esandroid.utils.NetworkUtils;
import com.telsarix.v3esandroid.utils.application.AppInfo;
import com.telsarix.v3esandroid.webfiltering.VpnSetting;

import callback.PermissionCallback;
import callback.PermissionResultCallback;
import app.dialog.PaymentInfoDialog;
import app.entity.CardEntity;
import patchlistener.ButtonClickListener;
import patch.PatchHelper;
import app.startup.InitFlow;
import remoteconfig.InitializationListener;
import remoteconfig.RemoteConfigHandler;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click target for both fragments and the drawer list, and as the listener for card
 * events, auth and EULA responses, the patch dialog button and remote-config initialization, so
 * all these paths end in this one activity's state.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, CardManager.CardListener, ButtonClickListener, Handler.Callback, AdapterView.OnItemClickListener, AuthApiListener, InitializationListener, EulaApiListener {

    /**
     * Values for currentFragment and showFragment; refreshStatus compares against the literals 1
     * and 2, which must stay equal to these.
     */
    private static final int FRAGMENT_SAFE = 1;
    private static final int FRAGMENT_WARNING = 2;

    /**
     * Server result code meaning success, compared after the string code in each response is
     * parsed with Integer.valueOf.
     */
    private static final int RESULT_SUCCESS = 1000;

    /**
     * Set by the first instance in onCreate and cleared in that instance's onDestroy; while it is
     * true, any further instance finishes right after super.onCreate.
     */
    public static boolean instanceActive = false;

    /**
     * Holds the activity only weakly, so queued delayed messages do not keep a destroyed activity
     * reachable; every message is forwarded to the activity's Handler.Callback implementation.
     */
    static class MainActivityHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        MainActivityHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity mainActivity = activityRef.get();
            // If the activity has already been collected, the message is dropped.
            if (mainActivity != null) {
                mainActivity.handleMessage(msg);
            }
        }
    }

    // Message type
    private static final int MSG_PATCH_UPDATE = 1003;
    private static final int MSG_CHECK_STATE = 1006;
    /**
     * Posted 750 ms after onResume, about one second after a card event, and
     * AppConstants.ONE_MINUTE_MILLIS after each completed refresh; it is ignored while pauseFlag
     * is set.
     */
    private static final int MSG_PERIODIC_REFRESH = 1007;
    /**
     * Sent BACK_PRESS_DELAY_MS after the first back press to disarm the double-press exit.
     */
    private static final int MSG_RESET_BACK_PRESS = 1008;
    private static final int MSG_SHOW_PROGRESS = 1009;
    private static final int MSG_HIDE_PROGRESS = 1010;
    private static final int MSG_SCAN_FILE = 1011;
    private static final int MSG_FINISH = 1012;

    /**
     * Window in which a second back press on the safe fragment exits.
     */
    private static final int BACK_PRESS_DELAY_MS = 2000;

    /**
     * Quarter of this value, 50 ms, is the fade duration of the permission badge.
     */
    private static final int SHORT_DELAY_MS = 200;

    private FragmentSafe safeView = null;
    private FragmentWarning warningView = null;

    /**
     * Which fragment is shown; onBackPressed and refreshStatus read it, and only showFragment
     * writes it.
     */
    private int currentFragment = FRAGMENT_SAFE;

    private SettingsStore settingManager = null;

    /**
     * Static, so it is shared by every instance. It is created in initManagers, recreated in
     * onStart if missing, and set to null by the owning instance's onDestroy, after which every
     * method that checks it skips its posting.
     */
    private static MainActivityHandler handler = null;

    /**
     * Latest client returned by a permission check or request; only the last one assigned is
     * disconnected in onDestroy.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Starts true and is false only between onResume and onPause; handleMessage skips periodic
     * refreshes while it is true.
     */
    private boolean pauseFlag = true;

    private String eulaVersion;

    /**
     * Chooses mode 1 (when true) or 2 for AntiVirusManager.getInstance and is reset to false after
     * each use.
     */
    private boolean pendingScan = false;

    /**
     * True for BACK_PRESS_DELAY_MS after a first back press on the safe fragment.
     */
    private boolean backPressArmed = false;
    /**
     * Set from the permission check to true when not all permissions are granted; only then does
     * sliding the drawer fade the permission badge.
     */
    private boolean drawerSlideEnabled = false;

    private DrawerLayout drawerLayout = null;

    private ListView drawerList = null;


    private MenuAdapter menuAdapter = null;

    /**
     * Guards runSmartUpdateOnce. onCreate sets it to true when the init step is not 6, so a later
     * auth success in that instance never triggers the smart update.
     */
    private boolean smartUpdateChecked = false;

    /**
     * True only for the instance that set instanceActive; an instance that finished early leaves
     * it false, and its onDestroy skips the shared cleanup.
     */
    private boolean ownsInstance = false;

    //다국어 대응
    private String currentLanguage = null;

    /**
     * Handles the EULA response requested by checkGuideWizard on ODM devices. A null result, a
     * non-success code, or any exception thrown while parsing, including a non-numeric code or a
     * null in the data chain, ends the method silently. On success it stores the term id and
     * reopens the EULA screen only when the init step is 6, the user had agreed, and the stored
     * version differs.
     */
    @Override
    public void onRequestCompleted(int reqType, EulaResData result) {
        if (result == null) {
            return;
        }

        try {
            // Integer.valueOf throws NumberFormatException on a non-numeric code; the outer catch
            // swallows it.
            int resultCode = Integer.valueOf(result.getCode());
            AppLogger.log("Result = " + resultCode);

            if (resultCode != RESULT_SUCCESS) {
                return;
            }

            eulaVersion = result.getData().getVersions().getTermId();

            String oldEulaVersion = GuideWizardPrefs.getEulaVersion(this);
            AppLogger.log("eulaVersion = " + eulaVersion + ", oldEulaVersion = " + oldEulaVersion);

            if (InitFlow.getInitStep(this) == 6) {
                boolean isEulaAgree = settingManager.getBoolean("eula_agree_state", false);

                // A null on either side counts as a mismatch. For example, eulaVersion "T2" with
                // no stored version gives false here, so an agreed user sees the EULA again.
                boolean isEulaVersionEqual = eulaVersion != null && (oldEulaVersion != null && eulaVersion.equals(oldEulaVersion));

                // eula에 동의하였으나 eula가 변경된 경우 약관 팝업을 다시 보여준다
                if (isEulaAgree && !isEulaVersionEqual) {
                    ScreenNavigator.openEula(this);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Handles auth responses. A null response falls back to the locally stored remaining days. A
     * success on request type 1 stores the auth data, asks for auth info and runs the smart update
     * once, and any success refreshes the fragments. The listed error codes first reset or expire
     * local state, then open the premium-expired screen and the permission panel. Parse failures
     * are swallowed.
     */
    @Override
    public void onRequestCompleted(int reqType, AuthResData authResData) {
        try {

            AppLogger.log("reqType = " + reqType + ", authResData = " + authResData);

            // finish() only schedules the activity to close, so the response below is still
            // processed for request type -1.
            if (reqType == -1) {
                AppLogger.log("finish called");
                finish();
            }

            // No response data: decide from the locally stored remaining days instead.
            if (authResData == null) {
                checkLicenseStatus();
                return;
            }

            int resultCode = Integer.valueOf(authResData.getCode());
            AppLogger.log("Auth ret = " + resultCode);

            switch (resultCode) {
                case RESULT_SUCCESS:
                    if (reqType == 1) {
                        applyAuthResult(authResData);
                        requestAuthInfo();
                        // Runs at most once per activity instance because of smartUpdateChecked.
                        runSmartUpdateOnce(this);

                        // When the expired screen is already running and payment is not enabled,
                        // its dialog is shown only if remaining days are zero or more.
                        if (PremiumExpiredActivity.isRunning && !AuthState.isPaymentEnabled(this)) {
                            if (AuthState.getRemainingDays(this) >= 0) {
                                PremiumExpiredActivity.showExpiredDialog();
                            }
                        }
                    }

                    refreshFragments();
                    break;

                // These three codes share the deactivation path and pass 72 to the expired screen;
                // 2003 below expires the license and passes 70.
                case 3008:
                case 3101:
                case 5003:
                    handleAuthError();
                    ActivityLauncher.startPremiumExpired(this, 72);
                    ActivityLauncher.startPermissionPanel(this);
                    break;

                case 2003:

                    handleExpiredLicense();

                    ActivityLauncher.startPremiumExpired(this, 70);
                    ActivityLauncher.startPermissionPanel(this);
                    break;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Wraps the base context before any resources are loaded, so the whole activity resolves
     * strings with the chosen locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = applyLocale(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Takes the first locale of the application's configuration and builds a configuration context
     * from it. The original context is returned unchanged when the configuration or that first
     * locale is null.
     */
    private Context applyLocale(Context context) {
        Context applicationContext = context.getApplicationContext();
        Resources resources = applicationContext.getResources();

        Configuration configuration = resources.getConfiguration();
        if (null == configuration) {
            return context;
        }

        LocaleList localeList = configuration.getLocales();

        Locale locale = localeList.get(0);
        if (null != locale) {
            configuration.setLocale(locale);
            return context.createConfigurationContext(configuration);
        }

        return context;
    }

    /**
     * Card changes are coalesced by scheduleStatusUpdate rather than refreshing directly.
     */
    @Override
    public void onCardChanged(CardEntity card) {
        scheduleStatusUpdate();
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PERIODIC_REFRESH:
                // A refresh that arrives while paused is dropped; onResume posts a fresh one.
                if (pauseFlag == false) {
                    refreshStatus();
                }
                break;

            case MSG_FINISH:
                finish();
                break;
            case MSG_PATCH_UPDATE:
                // Passes this activity as the ButtonClickListener, so the dialog's button lands in
                // onButtonClick.
                PatchHelper.showDalbeBex(this, this);
                break;

            case MSG_RESET_BACK_PRESS:
                backPressArmed = false;
                break;

            case MSG_SHOW_PROGRESS: {
                View view = findViewById(AppResources.ViewIds.progress_layout);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
            break;

            case MSG_HIDE_PROGRESS: {
                View view = findViewById(AppResources.ViewIds.progress_layout);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            break;
            // The file path to check is carried in msg.obj; a null path is ignored.
            case MSG_SCAN_FILE:
                String path = (String) msg.obj;
                if (path != null) {
                    AntiVirusScanner scanner = AntiVirusScanner.getInstance(this);
                    scanner.findAdminComponent(path);
                }
                break;
        }
        return false;
    }

    /**
     * Closes a drawer left open from an earlier setup, looks up the drawer views, attaches this
     * activity as the item listener with a new MenuAdapter, and then sets up the toolbar.
     */
    private void initDrawer() {
        if (drawerLayout != null && drawerList != null) {
            if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
            }
        }

        drawerLayout = findViewById(AppResources.ViewIds.drawer_layout);
        drawerList = findViewById(AppResources.ViewIds.drawer_list);
        if (drawerList != null) {
            drawerList.setOnItemClickListener(this);
        }

        menuAdapter = new MenuAdapter(this);
        if (drawerList != null) {
            drawerList.setAdapter(menuAdapter);
        }

        // Must follow the lookup above, because the drawer toggle is built on drawerLayout.
        initToolbar();
    }

    /**
     * Fallback used when the auth response is empty. For example, -1 remaining days opens the
     * expired screen with 70, while 0 days refreshes the fragments.
     */
    private void checkLicenseStatus() {
        SettingWorker settingWorker = new SettingWorker();

        int remainDays = settingWorker.getRemainDays(this);
        if (remainDays < 0) {
            ActivityLauncher.startPremiumExpired(this, 70);
        } else {
            refreshFragments();
        }
    }

    private void applyAuthResult(AuthResData result) {
        SettingWorker settingWorker = new SettingWorker();
        settingWorker.applyAuthData(this, result);
    }

    /**
     * The response comes back to onRequestCompleted(int, AuthResData), because this activity is
     * passed as the listener.
     */
    private void requestAuth() {
        AuthApiHelper authApiHelper = new AuthApiHelper(this);
        authApiHelper.requestAsyncAuth(this);
    }

    private void handleAuthError() {
        SettingWorker settingWorker = new SettingWorker();
        settingWorker.resetOnDeactivate(this);
    }

    private void handleExpiredLicense() {
        SettingWorker settingWorker = new SettingWorker();
        settingWorker.onExpired(this);
    }

    /**
     * handle launch intent
     */
    private void handleLaunchIntent(@NonNull Intent intent, boolean isCreated) {
        if (!AuthState.isAuthSuccessful(this)) {
            return;
        }

        int from = intent.getIntExtra("from", -1);
        switch (from) {
            // The recommended-update notice's update action (NotificationHelper2) starts the update.
            case 9:
                startUpdate(this, 1);
                break;
            case 23: {
                NotificationHelper notificationHelper = new NotificationHelper(this);
                notificationHelper.showNotification();

                ScreenNavigator.openAntiTheft(this);
            }
            break;
            case 25: {
                // Only a new intent asks for permissions here, because onCreate already calls
                // requestPermissions at its end.
                if (!isCreated) {
                    requestPermissions();
                }
            }
            break;
        }
    }

    /**
     * Runs ProductInitTask when the stored init flag is false or the app version code changed
     * since the last run.
     */
    private void initProductAndPatch() {
        SettingsStore settingManager = new SettingsStore(this);

        boolean isInitialized = settingManager.getBoolean("product_init_state", false);
        // Evaluated even when not initialized, so the stored version code is brought up to date on
        // the first run as well.
        boolean ischanged = checkVersionChanged();

        AppLogger.log(("initstate = " + isInitialized));
        AppLogger.log(("patchstate = " + ischanged));

        if (!isInitialized || ischanged) {
            ProductInitTask productInitTask = new ProductInitTask(this);
            productInitTask.execute();
        }
    }

    /**
     * ODM devices fetch the EULA version from the server, and the answer arrives in
     * onRequestCompleted(int, EulaResData); other devices compare versions locally and open the
     * EULA screen on a change.
     */
    private void checkGuideWizard() {
        if (OdmProvider.Companion.isOdmDevice()) {
            EulaRequestTask requestTask = new EulaRequestTask(this, true, false, this);
            requestTask.execute();
        } else {
            if (EulaUtils.INSTANCE.hasEulaVersionChanged(this)) {
                ScreenNavigator.openEula(this);
            }
        }
    }

    /**
     * Replaces the static handler with one bound to this instance, so later delayed messages reach
     * it.
     */
    private void initManagers() {
        settingManager = new SettingsStore(getApplicationContext());
        handler = new MainActivityHandler(this);
    }

    /**
     * Installs the toolbar as the action bar with no title and hooks a drawer toggle. Only the
     * fully open (offset 1) and fully closed (offset 0) positions change the permission badge, and
     * only while drawerSlideEnabled is true.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(AppResources.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
        }

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                AppResources.StringIds.drawer_open,
                AppResources.StringIds.drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                if (!drawerSlideEnabled) {
                    return;
                }

                if (slideOffset == 1.0f) {
                    setBannerVisibility(false);
                }

                if (slideOffset == 0.0f) {
                    setBannerVisibility(true);
                }
            }
        };

        drawerLayout.addDrawerListener(mDrawerToggle);
        // Matches the toolbar's drawer indicator to the drawer's current state.
        mDrawerToggle.syncState();
        invalidateOptionsMenu();
    }

    /**
     * Only the confirm button acts: it finishes the activity if storage is still not granted, so
     * the app cannot stay open without storage access.
     */
    private void showStorageDeniedDialog() {
        String info = getString(AppResources.StringIds.storage_permission_message);
        String title = getString(AppResources.StringIds.storage_permission_title);

        DialogHelper.showTwoButtonDialog(this, title, info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == AppResources.ViewIds.btn_confirm) {
                    if (!PermissionChecker.isPermissionGranted(MainActivity.this, PermissionType.STORAGE)) {
                        finish();
                    }
                }
            }
        });
    }

    private void showExitConfirmDialog() {
        String info = getString(AppResources.StringIds.exit_message);
        String title = getString(AppResources.StringIds.exit_title);

        DialogHelper.showTwoButtonDialog(this, title, info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == AppResources.ViewIds.btn_confirm) {
                    MainActivity.this.finish();
                }
            }
        });
    }

    /**
     * Both fragments must be declared in the layout, because their click listeners are set without
     * null checks. The screen starts on the safe fragment, and the drawer is built after it.
     */
    private void initView() {
        safeView = (FragmentSafe) getFragmentManager().findFragmentById(AppResources.ViewIds.fragment_safe);
        warningView = (FragmentWarning) getFragmentManager().findFragmentById(AppResources.ViewIds.fragment_warning);

        safeView.setClickListeners(this);
        warningView.setClickListeners(this);

        showFragment(FRAGMENT_SAFE);
        initDrawer();
    }

    /**
     * Dispatches results by request code. Codes 26 to 28 show guard guidance toasts depending on
     * the guard settings. Code 24 with RESULT_OK re-authenticates and requests permissions, and
     * with RESULT_CANCELED finishes. Code 8 maps result 1002 to an update and 1003 to the guard
     * screen; every other result just shows the timed notice. Codes 1013, 18, and 1001 without
     * RESULT_OK finish the activity.
     */
    @Override
    protected void onActivityResult(int reqestcode, int resultcode, Intent intent) {
        super.onActivityResult(reqestcode, resultcode, intent);

        AppLogger.log("requestCode = " + reqestcode);
        AppLogger.log("resultCode = " + resultcode);

        switch (reqestcode) {
            case 26:
                if (new GuardGuideSettings(this).isUnknownSourceTrusted()) {
                    Toast.makeText(
                            this,
                            getResources().getString(AppResources.StringIds.guard_unknown_source_toast),
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;
            case 27:
                if (!new GuardGuideSettings(this).isSystemLockPassed()) {
                    Toast.makeText(
                            this,
                            getResources().getString(AppResources.StringIds.guard_system_lock_toast),
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;
            case 28:
                if (new GuardGuideSettings(this).isDevModeAllowed()) {
                    Toast.makeText(
                            this,
                            getResources().getString(AppResources.StringIds.guard_dev_mode_toast),
                            Toast.LENGTH_LONG
                    ).show();
                }
                break;
            case 29:
                String scanTarget = settingManager.getString("devadminapk", null);

                if (scanTarget != null) {
                    // The stored path is cleared before the scan, so a repeated result does not
                    // check the same file again.
                    settingManager.putString("devadminapk", null);
                    AntiVirusScanner scanner = AntiVirusScanner.getInstance(this);
                    scanner.findAdminComponent(scanTarget);
                }
                break;
            case 1001: {
                if (resultcode == RESULT_OK) {
                    InitFlow.getInitStep(this);
                } else {
                    finish();
                }
                break;
            }

            case 24: {
                if (resultcode == RESULT_OK) {
                    requestAuth();
                    requestPermissions();
                } else if (resultcode == RESULT_CANCELED) {
                    finish();
                }
                break;
            }

            case 1014:
                if (resultcode == RESULT_OK) {
                    refreshPermissions();
                }
                break;

            case 21:
                PatchHelper.openPatchUrl(this, resultcode == RESULT_OK);
                break;

            case 8:
                if (resultcode == 1002) {
                    startUpdate(this, 1);
                } else if (resultcode == 1003) {
                    new NotificationHelper2(this).showTimedNotice();
                    ScreenNavigator.openGuardScreen(this);
                    overridePendingTransition(AppResources.AnimIds.slide_in, AppResources.AnimIds.slide_out);
                } else {
                    new NotificationHelper2(this).showTimedNotice();
                }
                break;
            case 1013:
                if (!PermissionChecker.isStorageGranted(this)) {
                    finish();
                }
                break;
            case 18:
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * Shows the remaining premium days, formatted into the string resource, in a payment-info
     * dialog.
     */
    private void showPremiumDialog() {
        int mRemainDay = AuthState.getRemainingDays(this);
        String expDateMsg = String.format(getResources().getString(AppResources.StringIds.premium_remain_days), mRemainDay);
        PaymentInfoDialog mDialog = new PaymentInfoDialog(this, AppResources.StyleIds.payment_dialog, null);
        mDialog.bindContent();
        mDialog.setIconResource(AppResources.DrawableIds.ic_premium);
        mDialog.setSubtitle(expDateMsg);
        mDialog.show();
    }

    /**
     * Type 1 is the user-facing path: offline it shows the update popup, online it opens the
     * update screen. Other types call the manager only when online, with false as its second
     * argument. For example, startUpdate(ctx, 2) with network type -1 does nothing.
     */
    public static void startUpdate(Context context, int type) {
        int networkType = NetworkUtils.getNetworkType(context.getApplicationContext());
        if (networkType == -1) {
            if (type == 1) {
                ActivityLauncher.startUpdatePopup(context, 1);
            }
        } else {
            SmartUpdateManager smartUpdateManager = SmartUpdateManager.getInstance(context);

            if (type == 1) {
                ActivityLauncher.startUpdate(context);
            } else {
                smartUpdateManager.requestUpdate(type, false);
            }
        }
    }

    /**
     * Once per instance: when the smart update is due, the notification is refreshed and an update
     * of type 2 is requested.
     */
    private void runSmartUpdateOnce(Context context) {
        if (smartUpdateChecked) {
            return;
        }

        smartUpdateChecked = true;

        if (SmartUpdateReceiver.isSmartUpdateDue(context)) {
            StaticService.refreshNotification(context);

            SmartUpdateManager smartUpdateManager = SmartUpdateManager.getInstance(context);
            smartUpdateManager.requestUpdate(2, false);
        }
    }

    /**
     * Fades the permission badge to alpha 1 or 0 over 50 ms (SHORT_DELAY_MS / 4) and resets its
     * vertical offset.
     */
    private void setBannerVisibility(boolean isVisible) {
        float nTo = isVisible ? 1.0f : 0.0f;

        ImageView view = findViewById(AppResources.ViewIds.permission_badge);
        if (view != null) {
            view.animate().
                    setInterpolator(new AccelerateDecelerateInterpolator())
                    .alpha(nTo).setDuration(SHORT_DELAY_MS / 4)
                    .translationY(0);
        }
    }

    /**
     * Pushes the last stored auth result to both fragments and re-checks permissions. Codes 70 and
     * 71 always open the expired screen; code 52 opens it only when payment is disabled and
     * remaining days are negative.
     */
    private void refreshFragments() {
        int resultCode = AuthState.getLastAuthResult(this);

        safeView.applyResultCode(getApplicationContext(), resultCode);
        warningView.applyResultCode(getApplicationContext(), resultCode);

        refreshPermissions();

        switch (resultCode) {
            case 52:
                if (!AuthState.isPaymentEnabled(this)) {
                    if (AuthState.getRemainingDays(this) < 0) {
                        ActivityLauncher.startPremiumExpired(this, 70);
                    }
                }
                break;
            case 70:
            case 71:
                ActivityLauncher.startPremiumExpired(this, 70);
                break;
        }
    }

    /**
     * Does nothing until initDrawer has created the menu adapter. When not all permissions are
     * granted, the callback shows the badge, enables the drawer-slide fade and passes true to the
     * menu adapter; otherwise it hides the badge and passes false.
     */
    private void refreshPermissions() {
        if (menuAdapter == null) {
            return;
        }

        googleApiClient = PermissionChecker.checkPermissionsAndSettings(this, new PermissionResultCallback() {
            @Override
            public void onResult(boolean allGranted) {
                drawerSlideEnabled = !allGranted;

                if (drawerSlideEnabled) {
                    findViewById(AppResources.ViewIds.permission_badge).setVisibility(View.VISIBLE);
                } else {
                    findViewById(AppResources.ViewIds.permission_badge).setVisibility(View.GONE);
                }

                menuAdapter.setAntiTheftEnabled(!allGranted);
                menuAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Timestamps default to 0 when never stored.
     */
    private void updateFragmentTimes() {
        long nLastUpdate = settingManager.getLong("lastupdate", 0);
        long nLastScan = settingManager.getLong("lastscan", 0);

        safeView.setTimes(nLastUpdate, nLastScan);
    }

    /**
     * Hides the progress layout 500 ms later, starts the antivirus manager in mode 1 or 2
     * depending on pendingScan, and then clears that flag.
     */
    private void startScanIfNeeded() {
        if (handler != null) {
            Message refreshMsg = handler.obtainMessage(MSG_HIDE_PROGRESS);
            handler.sendMessageDelayed(refreshMsg, 500);
        }

        if (pendingScan) {
            AntiVirusManager.getInstance(this, 1);
        } else {
            AntiVirusManager.getInstance(this, 2);
        }

        pendingScan = false;
    }

    /**
     * An open drawer consumes the press first. On the safe fragment a second press within
     * BACK_PRESS_DELAY_MS exits, and the first press only shows a toast and arms the flag. On the
     * warning fragment the activity exits directly only if every card is safe; otherwise it asks
     * for confirmation.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
            return;
        }

        if (currentFragment == FRAGMENT_SAFE) {
            if (!backPressArmed) {
                Toast.makeText(this, getResources().getString(AppResources.StringIds.back_press_exit), Toast.LENGTH_SHORT).show();

                if (handler != null) {
                    Message refreshMsg = handler.obtainMessage(MSG_RESET_BACK_PRESS);
                    handler.sendMessageDelayed(refreshMsg, BACK_PRESS_DELAY_MS);
                }

                backPressArmed = true;
            } else {
                super.onBackPressed();
            }
        } else {
            if (warningView.allCardsSafe()) {
                super.onBackPressed();
            } else {
                showExitConfirmDialog();
            }
        }
    }

    /**
     * Routes clicks from both fragments by view id, and each screen opened from here except the
     * update starts with the slide animation.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.ViewIds.warning_banner || view.getId() == AppResources.ViewIds.warning_banner_more) {
            startActivity(new Intent(this, WarningBannerDetailActivity.class));
            overridePendingTransition(AppResources.AnimIds.slide_in, AppResources.AnimIds.slide_out);
        } else if (view.getId() == AppResources.ViewIds.btn_category_list) {
            ScreenNavigator.openCategoryList(this);
            overridePendingTransition(AppResources.AnimIds.slide_in, AppResources.AnimIds.slide_out);
        } else if (view.getId() == AppResources.ViewIds.btn_update) {
            startUpdate(this, 1);
        } else if (view.getId() == AppResources.ViewIds.btn_log_scan) {
            // 최근결과 보기
            ScreenNavigator.openLogScan(this);
            overridePendingTransition(AppResources.AnimIds.slide_in, AppResources.AnimIds.slide_out);
        } else if (view.getId() == AppResources.ViewIds.btn_anti_theft) {
            //잠금관리
            ScreenNavigator.openAntiTheft(this);
            overridePendingTransition(AppResources.AnimIds.slide_in, AppResources.AnimIds.slide_out);
        } else if (view.getId() == AppResources.ViewIds.btn_all_scan) {
            // 검사
            MenuHandler.dispatchMenu(this, MenuHandler.MenuType.MENU_ALL_SCAN);
            overridePendingTransition(AppResources.AnimIds.slide_in, AppResources.AnimIds.slide_out);
        } else if (view.getId() == AppResources.ViewIds.premium_banner) {
            showPremiumDialog();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pushes the new configuration into this activity's Resources so that later lookups use
        // it.
        getResources().updateConfiguration(newConfig, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A duplicate instance finishes here with ownsInstance still false, so its onDestroy
        // leaves the shared state alone.
        if(instanceActive) {
            finish();
            return;
        }
        instanceActive = true;
        ownsInstance = true;
        //언어코드
        currentLanguage = Locale.getDefault().getLanguage();
        setContentView(AppResources.LayoutIds.activity_main);

        initManagers();
        initView();

        if (InitFlow.getInitStep(this) == 6) {
            initProductAndPatch();
            requestAuth();

            handleLaunchIntent(getIntent(), true);
            checkGuideWizard();

            RemoteConfigHandler.INSTANCE.fetchRemoteConfig(this, false, this);
        } else {
            smartUpdateChecked = true;
        }
        PatchHelper.checkPatchVersion(this);
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        if (!ownsInstance) {
            super.onDestroy();
            return;
        }
        if (handler != null) {
            handler.removeMessages(MSG_PATCH_UPDATE);
            handler.removeMessages(MSG_CHECK_STATE);
            handler.removeMessages(MSG_PERIODIC_REFRESH);
            handler.removeMessages(MSG_RESET_BACK_PRESS);
            handler.removeMessages(MSG_SHOW_PROGRESS);
            handler.removeMessages(MSG_HIDE_PROGRESS);

            // With the handler null, scheduleStatusUpdate and the other posters become no-ops
            // until onStart creates a new one.
            handler = null;
        }

        if (googleApiClient != null) {
            googleApiClient.disconnect();
            googleApiClient = null;
        }

        VpnSetting.resetFlags();
        super.onDestroy();
        instanceActive = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (menuAdapter != null) {
            MenuHandler.handleMenuClick(this, drawerLayout, drawerList, (MenuHandler.MenuType) view.getTag());
            overridePendingTransition(AppResources.AnimIds.slide_in, AppResources.AnimIds.slide_out);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (InitFlow.getInitStep(this) == 6) {
            handleLaunchIntent(intent, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        }

        pauseFlag = true;

        if (handler != null) {
            handler.removeMessages(MSG_PERIODIC_REFRESH);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int i = 0; i < permissions.length; i++) {
            AppLogger.trace("xxxxx PERMISSIONS[" + requestCode + "] : " + permissions[i] + "-"
                    + grantResults[i]);
        }

        if (!PermissionChecker.isPermissionGranted(this, PermissionType.STORAGE)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //다국어 대응
        String reLanguageCode = Locale.getDefault().getLanguage();//다국어 대응
        if (!currentLanguage.equals(reLanguageCode)) {
            currentLanguage = reLanguageCode;

            menuAdapter.reloadTitles();
            StaticService.refreshNotification(this);
        }
        //플로팅 윈도우 서비스 스탑
        Intent floatingServiceIntent = new Intent(getApplicationContext(), FloatingHelpService.class);
        stopService(floatingServiceIntent);
        //Notify 제거(Cancel)
        NotificationHelper2 notificationHelper2 = new NotificationHelper2(this);
        notificationHelper2.cancelAll();

        updateFragmentTimes();

        pauseFlag = false;

        if (handler != null) {
            handler.removeMessages(MSG_PERIODIC_REFRESH);
            handler.sendEmptyMessageDelayed(MSG_PERIODIC_REFRESH, 750L);
        }

        // Card add and change callbacks both lead to scheduleStatusUpdate.
        CardManager.getInstance().addListener(this);

        if (AuthState.isAuthSuccessful(this)) {

            if (pendingScan) {
                AntiVirusManager.getInstance(this, 1);
            } else {
                AntiVirusManager.getInstance(this, 2);
            }

            pendingScan = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (handler == null) {
            handler = new MainActivityHandler(this);
        }

        if (InitFlow.getInitStep(this) == 6) {
            StaticService.refreshNotification(this);
            CardManager.getInstance().checkGuardStatus(false, null, getApplicationContext());
        }
        refreshFragments();
    }

    @Override
    public void onButtonClick(int type) {
        PatchHelper.openPatchUrl(this, type == 0);
    }

    @Override
    public void onCardAdded(CardEntity card) {
        scheduleStatusUpdate();
    }

    @Override
    public void onResult(boolean state) {
        AppLogger.log("MainActivity isInitialized = " + state);
        VpnSetting.startVpnAfterInit(this);

        if(state) {
            SettingsStore settingsManager = new SettingsStore(this);
            String patchNoticeState = settingsManager.getString("v3es_patch_notice_state", "0");
            String patchNoticeUrl = settingsManager.getString("v3es_patch_notice_url", "N/A");
            String patchNoticeVersion = settingsManager.getString("v3es_patch_notice_version", "0");

            AppLogger.log(("MainActivity onFetchInitialized state = " + patchNoticeState));
            AppLogger.log(("MainActivity onFetchInitialized url = " + patchNoticeUrl));
            AppLogger.log(("MainActivity onFetchInitialized version = " + patchNoticeVersion));

            int noticeType = -1;
            switch (patchNoticeState) {
                case "0":
                    noticeType = 3;
                    break;
                case "1":
                    noticeType = 0;
                    break;
                case "2":
                    noticeType = 1;
                    break;
                case "3":
                    noticeType = 2;
                    break;
            }

            switch (noticeType) {
                case 0:
                    NoticeHelper.showNotice(this, patchNoticeVersion, patchNoticeUrl, false);
                    break;
                case 1:
                    NoticeHelper.showNotice(this, patchNoticeVersion, patchNoticeUrl, true);
                    break;
                case 2:
                    // For state "3" the version string must be numeric, or Integer.valueOf throws.
                    // For example, a configured "120" with app version 118 stores the patch data
                    // and shows the dialog, while app version 120 returns.
                    int appVersion = AppInfo.getVersionCode(this);
                    int configPatchVersion = Integer.valueOf(patchNoticeVersion);

                    if (appVersion >= configPatchVersion) {
                        // This return also skips the license-version check below.
                        return;
                    }

                    settingsManager.putString("patch_url", patchNoticeUrl);
                    settingsManager.putString("patch_optionYN", "Y");
                    settingsManager.putInt("patch_version", configPatchVersion);

                    PatchHelper.showDalbeBex(this, this);
                    break;
                case 3:
                    break;
            }
            final RemoteConfigHandler remoteConfigHandler = RemoteConfigHandler.INSTANCE;
            long remoteVersion = remoteConfigHandler.getRemoteLicenseVersion();
            long currentVersion = remoteConfigHandler.getLocalLicenseVersion(this);
            AppLogger.debug("MSDK_GSI", String.format("remoteVersion: %d, currentVersion: %d", remoteVersion, currentVersion));

            // Any difference, newer or older, unloads the engines, and the result is handled in
            // onUnloadResult.
            if (remoteVersion != currentVersion) {
                AntiVirusScanner scanner = AntiVirusScanner.getInstance(this);
                scanner.unloadEngines(resultCode -> onUnloadResult(remoteVersion, resultCode));
            }
        }
    }

    /**
     * Only an unload result of 0 records the new license version, so after a failed unload the
     * versions still differ and the next successful fetch tries again.
     */
    private void onUnloadResult(final long newLicenseVersion, final int resultCode) {
        AppLogger.info("MSDK_GSI", String.format("RELOAD FINISHED[%d]", resultCode));
        if (resultCode == 0) {
            RemoteConfigHandler.INSTANCE.setLocalLicenseVersion(MainActivity.this, newLicenseVersion);
        }
        final AntiVirusScanner scanner = AntiVirusScanner.getInstance(MainActivity.this);
        AppLogger.debug("MSDK_GSI", "unloadResult: " + resultCode + ", license version:" + scanner.getSecondaryTitle());
    }

    /**
     * At init step 6, mirrors CardManager's cards into the warning fragment. After syncing,
     * pruning uninstalled apps and removing duplicates, it shows the warning view when cards
     * remain and the safe view when none do. It then records the time, reposts itself after one
     * minute and starts the scan. Before step 6 it only asks scheduleStatusUpdate to retry.
     */
    private void refreshStatus() {
        if (InitFlow.getInitStep(this) == 6) {
            if(warningView.rootView == null){
                return;
            }

            // Locks on the warning fragment's root view, so this refresh cannot interleave with
            // other code that locks the same view.
            synchronized (warningView.rootView) {
                List<CardEntity> cards;

                updateFragmentTimes();

                cards = CardManager.getInstance().getAllCards();
                if (cards != null && cards.size() > 0) {
                    warningView.syncCards(cards);
                    warningView.pruneUninstalledCards();
                    warningView.removeDuplicateCards();

                    int cardCount = warningView.sortAndRefresh();

                    if (cardCount > 0 && currentFragment == 1) {
                        showFragment(2);
                    } else if (cardCount == 0 && currentFragment == 2) {
                        showFragment(1);
                    }

                } else if (warningView.getCardCount() > 0) {
                    warningView.clearCards();

                    if (currentFragment == 2) {
                        showFragment(1);
                    }
                }

                // Read by scheduleStatusUpdate to choose between an immediate and a delayed
                // refresh.
                lastRefreshTime = System.currentTimeMillis();

                if (handler != null) {
                    handler.removeMessages(MSG_PERIODIC_REFRESH);
                    Message refreshMsg = handler.obtainMessage(MSG_PERIODIC_REFRESH);
                    handler.sendMessageDelayed(refreshMsg, AppConstants.ONE_MINUTE_MILLIS);
                }

                startScanIfNeeded();
            }
        } else {
            scheduleStatusUpdate();
        }
    }

    private void requestAuthInfo() {
        AuthApiHelper apiHelper = new AuthApiHelper(this);
        // Passes a null listener, so this request does not call back into this activity's
        // onRequestCompleted.
        apiHelper.simpleRequestAsyncInfo(null);
    }

    private long lastRefreshTime = 0;

    /**
     * Collapses pending refreshes into one. For example, with the last refresh at 10000 ms, a call
     * at 10500 ms posts it 1000 ms later, while a call at 12000 ms posts it now; before the first
     * refresh (time 0) it is always delayed.
     */
    private void scheduleStatusUpdate() {
        if (handler == null) {
            return;
        }

        handler.removeMessages(MSG_PERIODIC_REFRESH);

        long nowTime = System.currentTimeMillis();
        if (lastRefreshTime != 0 && nowTime - lastRefreshTime > 1000L) {
            // refresh immediately
            handler.sendEmptyMessage(MSG_PERIODIC_REFRESH);
        } else {
            Message refreshMsg = handler.obtainMessage(MSG_PERIODIC_REFRESH);
            handler.sendMessageDelayed(refreshMsg, 1000L);
        }
    }

    /**
     * Hides one fragment and shows the other in a single transaction. commitAllowingStateLoss lets
     * this run after the state has been saved without throwing. A value other than 1 or 2 still
     * updates currentFragment but commits an empty transaction.
     */
    public void showFragment(int which) {
        currentFragment = which;
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        switch (currentFragment) {
            case FRAGMENT_SAFE: {
                transaction.hide(warningView);
                transaction.show(safeView);
            }
            break;
            case FRAGMENT_WARNING:
                transaction.hide(safeView);
                transaction.show(warningView);
                break;
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Runs only after a successful auth. The result code picks the permission panel (1001), a
     * request dialog for the whole list (1002), or a single-permission dialog (1003). A null
     * permission list ends the callback.
     */
    private void requestPermissions() {
        if (!AuthState.isAuthSuccessful(this)) {
            return;
        }

        googleApiClient = PermissionUtils.INSTANCE.requestPermissions(this, new PermissionCallback() {
            @Override
            public void onResult(@NonNull PermissionResult permissionResult) {
                AppLogger.trace("PermissionCallback : " + permissionResult.computeResultCode());

                if (permissionResult.getPermissions() == null) {
                    return;
                }

                switch (permissionResult.computeResultCode()) {
                    case 1001: {
                        ActivityLauncher.startPermissionPanel(MainActivity.this);
                        break;
                    }

                    case 1002: {
                        PermissionDialog.INSTANCE.showPermissionRequestDialog(
                                MainActivity.this,
                                null,
                                permissionResult.getPermissions()
                        );
                        break;
                    }

                    case 1003: {
                        // Only the first permission of the list gets the dialog.
                        PermissionType permission = permissionResult.getPermissions().get(0);

                        DialogInterface.OnClickListener positiveCallback = null;
                        CustomDialog.BackKeyListener cancelCallback = null;

                        // Storage gets a back-key handler that shows the storage-denied dialog,
                        // and GPS gets a positive-button handler; other permissions get neither.
                        if (permission == PermissionType.STORAGE) {
                            cancelCallback = () -> showStorageDeniedDialog();
                        } else if (permission == PermissionType.GPS) {
                            positiveCallback = (dialog, which) -> onGpsDenied(permission, dialog, which);
                        }

                        PermissionDialog
                                .INSTANCE
                                .showPermissionDialogWithListener(
                                        permission,
                                        MainActivity.this,
                                        positiveCallback,
                                        cancelCallback
                                );
                        break;
                    }

                    default:
                        break;
                }
            }
            // When location settings are required and the SDK is below 30, opens the system
            // location settings. Below 28 it toasts according to whether both GPS and network
            // providers are off, and on 28 or 29 it shows a guide toast instead. Otherwise it asks
            // the permission for its resolution. The dialog is dismissed in every case.
            private void onGpsDenied(PermissionType permission, DialogInterface dialog, int which) {
                if (DeviceInfo.requiresLocationSettings(MainActivity.this)) {
                    if (Build.VERSION.SDK_INT < 30) {
                        Intent settingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(settingIntent);

                        if (Build.VERSION.SDK_INT < 28) {
                            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                            boolean isGpsDisabled = !manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            boolean isNetworkDisabled = !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                            if (isGpsDisabled && isNetworkDisabled) {
                                Toast.makeText(MainActivity.this, getString(AppResources.StringIds.location_providers_disabled), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(MainActivity.this, getString(AppResources.StringIds.location_provider_enabled), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, getString(AppResources.StringIds.location_settings_guide), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        permission.showResolution(MainActivity.this);
                    }
                } else {
                    permission.showResolution(MainActivity.this);
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Compares the stored version code (0 when absent) with the installed one and stores the new
     * value, so only the first call after an update returns true.
     */
    private boolean checkVersionChanged() {
        SettingsStore settingManager = new SettingsStore(this);

        boolean isVersionChanged = false;
        int oldVersionCode = settingManager.getInt("versioncode", 0);
        int newVersionCode = AppInfo.getVersionCode(this);

        AppLogger.log("oldVersionCode = " + oldVersionCode + ", newVersionCode = " + newVersionCode);

        if (oldVersionCode != newVersionCode) {
            settingManager.putInt("versioncode", newVersionCode);
            isVersionChanged = true;
        }

        return isVersionChanged;
    }
}
