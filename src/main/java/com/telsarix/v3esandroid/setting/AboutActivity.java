/*
 * Shows the about screen: the device alias and email, license expiry status, app and engine
 * versions, and links to the software terms, privacy statement and license screens. Each onResume
 * calls fetchAuthInfo. Its AuthRequestTask result is written to SettingsStore by onAuthCompleted,
 * and refreshUserInfo then redraws the view from those stored values, so the screen reflects the
 * store and not the raw response. Tapping terms or privacy records the choice in
 * nCurrentlySelectedType. requestEula then either opens the detail screen at once or fetches the
 * EULA first, and onRequestCompleted completes the same choice.
 */
package com.telsarix.v3esandroid.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telsarix.enginesdk.AntiVirusEngine;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.v3esandroid.AppResources.AnimIds;
import com.telsarix.v3esandroid.AppResources.ColorIds;
import com.telsarix.v3esandroid.AppResources.DrawableIds;
import com.telsarix.v3esandroid.AppResources.LayoutIds;
import com.telsarix.v3esandroid.AppResources.StringIds;
import com.telsarix.v3esandroid.AppResources.ViewIds;
import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.apiserver.eula.EulaResData;
import com.telsarix.v3esandroid.apiserver.listener.EulaApiListener;
import com.telsarix.v3esandroid.auth.asynctask.AuthRequestTask;
import com.telsarix.v3esandroid.common.dialog.CustomDialog;
import com.telsarix.v3esandroid.guidewizard.EulaDetailActivity;
import com.telsarix.v3esandroid.guidewizard.asynctask.EulaRequestTask;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.odm.OdmProvider;
import com.telsarix.v3esandroid.setting.devicealias.DeviceAliasActivity;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener, EulaApiListener {
    /**
     * Shown while the auth request runs and hidden again by onAuthCompleted. It is assigned in
     * initView, which runs from onCreate, so it is set before onResume reaches fetchAuthInfo.
     */
    private ProgressBar progressBar = null;
    /**
     * EULA texts cached from the last successful response. Once one is set, requestEula opens the
     * matching detail screen without another network request.
     */
    private String mSoftwareTerm = null;
    private String mPrivacyStat = null;
    private String mTermId = null;
    private TextView emailView;
    private TextView aliasView;
    private TextView aliasChangeView;
    private TextView expiredView;
    private TextView versionView;
    private TextView engineView;
    private TextView softwareTermView, privacyView, licenseView;
    private final String lucaUrl = "http://rd.vendor.example/v3s/luca.jsp";
    private final String policiesUrl = "http://rd.vendor.example/v3s/policies.jsp";
    /**
     * The document the user last tapped: 0 for software terms, 1 for privacy. onClick sets it
     * before calling requestEula, and onRequestCompleted reads it again, so the asynchronous reply
     * opens the document that was asked for. Any other value makes requestEula return without
     * doing anything.
     */
    private int nCurrentlySelectedType;

    private static final String PRIMA_ONLINE_PACKAGE = "com.telsarix.primaonline";

    /**
     * Callback from EulaRequestTask. A null response shows error 1100. Any code other than 1000 is
     * shown as the error number itself, so a code of "2001" gives a dialog quoting 2001. Only on
     * 1000 are both texts cached and the selected document opened.
     */
    @Override
    public void onRequestCompleted(int netType, EulaResData response) {
        try {
            if(response == null) {
                showErrorDialog(1100);
                return;
            }
            int result = Integer.valueOf(response.getCode());
            AppLogger.log("Result = "+ result);
            if(result != 1000) {
                showErrorDialog(result);
                return;
            }

            mSoftwareTerm = response.getData().getProvisions().getSoftwareTerm();
            mPrivacyStat = response.getData().getProvisions().getPrivacyStat();
            mTermId = response.getData().getProvisions().getTermId();
            switch (nCurrentlySelectedType) {
                case 0:
                    openSoftwareTermDetail();
                    break;
                case 1:
                    openPrivacyDetail();
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
            showErrorDialog(1100);
        }
    }
    /**
     * Builds a one-button error dialog whose message is error_message_format filled with the code.
     * The button only dismisses the dialog.
     */
    private void showErrorDialog(int errCode) {
        String errMsg = String.format(Locale.getDefault(), getString(StringIds.error_message_format), Integer.toString(errCode));
        CustomDialog dlg = new CustomDialog(this, CustomDialog.ButtonType.eOneButton, false, true);
        dlg.setIcon(DrawableIds.ic_dialog_error).setTitleText(getString(StringIds.error_title)).setDescription(errMsg).setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Opens the chosen document directly when its text is already cached, or when OdmProvider
     * reports ODM as disabled. In the second case the detail screen gets whatever is cached,
     * possibly null. Only when ODM is enabled and nothing is cached does it start an
     * EulaRequestTask, with this activity as listener, so onRequestCompleted takes over.
     */
    private void requestEula() {
        switch (nCurrentlySelectedType) {
            case 0:
                if(mSoftwareTerm != null || !OdmProvider.Companion.isOdmEnabled()) {
                    openSoftwareTermDetail();
                    return;
                }
                break;
            case 1:
                if(mPrivacyStat != null || !OdmProvider.Companion.isOdmEnabled()) {
                    openPrivacyDetail();
                    return;
                }
                break;
            default:
                return;
        }
        EulaRequestTask task = new EulaRequestTask(this, false, true, this);
        task.execute();
    }
    /**
     * Only response code 1000 stores the alias, its writable flag and the email; that case falls
     * through to default, which does nothing more. Whatever the outcome, including a null
     * response, the view is redrawn from the stored values and the progress bar is hidden.
     */
    private void onAuthCompleted(int netType, String reason, AuthResData response) {
        if (response != null) {
            int respCode = Integer.parseInt(response.getCode());
            String deviceAlias = null;
            int isDeviceAliasWritable = 0;
            String userEmail = null;

            switch (respCode) {
                case 1000:
                    deviceAlias = response.getDeviceAlias();
                    isDeviceAliasWritable = response.getDeviceAliasWritable();
                    userEmail = response.getUserEmail();

                    SettingsStore sysPrefs = new SettingsStore(getApplicationContext());
                    sysPrefs.putString("preference_user_device_alias", deviceAlias);
                    sysPrefs.putInt("preference_user_device_alias_writable", isDeviceAliasWritable);
                    sysPrefs.putString("preference_user_email", userEmail);
                default:
                    break;
            }

        }

        refreshUserInfo();
        progressBar.setVisibility(View.GONE);
    }

    private void onAliasLockedClick(View v) {
        Toast.makeText(this, getString(StringIds.device_alias_not_changeable), Toast.LENGTH_SHORT).show();
    }

    private void onAliasChangeClick(View v) {
        openDeviceAlias();
    }
    private void openUrl(String targetUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(targetUrl));
        startActivity(intent);
        finish();
    }

    /**
     * With no network, the stored account details are shown as they are and no request is made.
     * Otherwise the progress bar appears and an AuthRequestTask starts with the identifiers saved
     * in SettingsStore.
     */
    private void fetchAuthInfo() {
        if(!NetworkUtils.isNetworkAvailable(this))
        {
            refreshUserInfo();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        AsyncTask<String, Integer, AuthResData> task = new AuthRequestTask(this, 4, false, (n, r, ret) -> onAuthCompleted(n, r, ret));
        SettingsStore sysPrefs = new SettingsStore(this);
        String custSeq = sysPrefs.getString("preference_cust_seq", null);
        String deviceSeq = sysPrefs.getString("preference_device_seq", null);
        String clientSeq = sysPrefs.getString("preference_client_seq", null);
        String installKey = sysPrefs.getString("preference_install_key", null);

        // The arguments are positional, and installKey comes before clientSeq here, so reordering
        // them changes what the task receives.
        task.execute(custSeq, deviceSeq, installKey, clientSeq, null);
    }

    /**
     * yyyyMMdd 문자열을 yyyy.MM.dd 로 변경
     */
    private String formatDate(String strDate) {
        // Parses a yyyyMMdd value and prints it again with dots between year, month and day. Any
        // parse failure, including a null input, returns null instead of throwing.
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date date = sdf.parse(strDate);
            sdf = new SimpleDateFormat("yyyy.MM.dd");
            return sdf.format(date);
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Builds versionName followed by the build number, so versionName 2.1 with versionCode 37
     * gives "2.1(Build 37)". It falls back to "N/A" if the package lookup throws.
     */
    private String getAppVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pInfo.versionName + "(Build " + pInfo.versionCode + ")";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "N/A";
    }

    /**
     * 라이선스 화면으로 이동하기 위한 함수
     */
    private void openLicenseDetail() {
        // Category 2 selects the license document. Unlike the terms and privacy screens, no text
        // is passed, so EulaDetailActivity receives only the category.
        Intent licenseIntent = new Intent(AboutActivity.this, EulaDetailActivity.class);
        licenseIntent.putExtra("eula_category", 2);
        startActivity(licenseIntent);
        overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);
    }

    /**
     * 개인정보 취급 방침 화면으로 이동하기 위한 함수
     */
    private void openPrivacyDetail() {
        // Category 1, with the cached privacy text as eula_category_data. That text may be null
        // when requestEula opened this screen because ODM was disabled.
        Intent intent = new Intent(AboutActivity.this, EulaDetailActivity.class);
        intent.putExtra("eula_category", 1);
        intent.putExtra("eula_category_data", mPrivacyStat);
        startActivity(intent);
        overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);
    }

    /**
     * 약관 화면으로 이동하기 위한 함수
     */
    private void openSoftwareTermDetail() {
        // Category 0, with the cached software-terms text. The same null possibility as the
        // privacy screen applies.
        Intent intent  = new Intent(AboutActivity.this, EulaDetailActivity.class);
        intent.putExtra("eula_category", 0);
        intent.putExtra("eula_category_data", mSoftwareTerm);
        startActivity(intent);
        overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);
    }
    /**
     * Reachable only through the alias change link when the stored writable flag is non-zero. On
     * return, onResume fetches the auth info again, so a new alias is shown.
     */
    private void openDeviceAlias() {
        Intent deviceAliasIntent = new Intent(AboutActivity.this, DeviceAliasActivity.class);
        startActivity(deviceAliasIntent);
        overridePendingTransition(AnimIds.open_enter, AnimIds.open_exit);
    }

    /**
     * Installs the layout's toolbar as the action bar with the about title and an up arrow, which
     * onOptionsItemSelected treats as back.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setTitle(StringIds.about_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 사용자 정보(기기 별칭, 이메일) 표시
     */
    private void refreshUserInfo()
    {
        // Reads only from SettingsStore, so it shows the last saved values whether or not the
        // latest request succeeded.
        SettingsStore sysPrefs = new SettingsStore(getApplicationContext());
        String strTmp;

        //Device Alias
        strTmp = sysPrefs.getString("preference_user_device_alias", null);

        if(strTmp == null || strTmp.isEmpty())
            aliasView.setText(getString(StringIds.device_alias_empty));
        else
            aliasView.setText(String.format(getString(StringIds.device_alias_format), strTmp));

        // A writable flag of 0, which is also the default when nothing is stored, greys out the
        // change link and makes it show a toast. Any other value turns it into a link to
        // DeviceAliasActivity. The listener is replaced on every refresh, so the link follows the
        // latest flag.
        if(sysPrefs.getInt("preference_user_device_alias_writable", 0) == 0)
        {
            aliasChangeView.setTextColor(getColor(ColorIds.text_disabled));
            aliasChangeView.setOnClickListener(v -> onAliasLockedClick(v));
        }
        else
        {
            aliasChangeView.setTextColor(getColor(ColorIds.text_link));
            aliasChangeView.setOnClickListener(v -> onAliasChangeClick(v));
        }

        //User Email
        strTmp = sysPrefs.getString("preference_user_email", "");
        // A missing email is written into the format as an empty value instead of being hidden.
        emailView.setText(String.format(getString(StringIds.user_email_format), strTmp));
    }

    /**
     * Picks one expiry line by checking in order. Payment type 2 with payment enabled shows the
     * paid label, and type 3 with payment enabled shows the prima label. A pending license shows
     * the stored expiry date in the pending format, and anything else shows it in the normal
     * format. The defaults are type 1, payment enabled and no pending license, so an empty store
     * reaches the last case.
     */
    private void updateExpiry(SettingsStore sysPrefs) {
        String strPaymentText = getString(StringIds.payment_label);
        String strTmp = null;
        int nPaymentType = sysPrefs.getInt("preference_payment_type", 1);
        boolean bEnablePayment = sysPrefs.getInt("preference_enable_payment", 1) == 1;
        boolean bHasPendingLicense = sysPrefs.getInt("preference_has_pending_license", 0) == 1;

        if (nPaymentType == 2 && bEnablePayment) {
            strTmp = getString(StringIds.payment_paid);
            expiredView.setText(String.format(getString(StringIds.expiry_date_format), strPaymentText + strTmp));
            return;
        }

        if (nPaymentType == 3 && bEnablePayment) {
            strTmp = getString(StringIds.payment_prima);
            expiredView.setText(String.format(getString(StringIds.expiry_date_format), strPaymentText + strTmp));
            return;
        }

        if (bHasPendingLicense) {
            strTmp = formatDate(sysPrefs.getString("preference_expired_date", null));
            expiredView.setText(String.format(getString(StringIds.expiry_pending_format), strTmp));
            return;
        }

        strTmp = formatDate(sysPrefs.getString("preference_expired_date", null));
        expiredView.setText(String.format(getString(StringIds.expiry_date_format), strTmp));
    }

    /**
     * Every finish, including back and up navigation, plays the closing transition pair.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(AnimIds.close_enter, AnimIds.close_exit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.about_software_term) {
            nCurrentlySelectedType = 0;
            requestEula();
        } else if (v.getId() == ViewIds.about_privacy) {
            nCurrentlySelectedType = 1;
            requestEula();
        } else if (v.getId() == ViewIds.about_license) {
            openLicenseDetail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_about);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Runs each time the screen returns to the foreground, so changes made in
        // DeviceAliasActivity appear once the request completes.
        super.onResume();
        fetchAuthInfo();
    }

    private void initView() {
        setupToolbar();
        emailView = ((TextView)findViewById(ViewIds.about_email));
        aliasView = ((TextView)findViewById(ViewIds.about_device_alias));
        expiredView = ((TextView)findViewById(ViewIds.about_expiry));
        versionView = ((TextView)findViewById(ViewIds.about_version));
        engineView = ((TextView)findViewById(ViewIds.about_engine));
        softwareTermView = ((TextView)findViewById(ViewIds.about_software_term));
        privacyView = ((TextView)findViewById(ViewIds.about_privacy));
        licenseView = ((TextView)findViewById(ViewIds.about_license));
        aliasChangeView = ((TextView)findViewById(ViewIds.about_device_alias_change));
        progressBar = ((ProgressBar)findViewById(ViewIds.progress_bar));

        //Version
        SettingsStore sysPrefs = new SettingsStore(this);
        // A stored productversion value takes priority over the package's own version.
        String versionCode = sysPrefs.getString("productversion", null);
        if (versionCode == null) {
            versionCode = getAppVersion();
        }
        String versionFormat = getString(StringIds.version_label) + " " + getString(StringIds.version_value_format);
        versionView.setText(String.format(versionFormat, versionCode));

        //약관, 개인정보처리방침, 라이선스
        softwareTermView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        licenseView.setOnClickListener(this);

        //상태
        updateExpiry(sysPrefs);

        //엔진버전
        String versionInfo = sysPrefs.getString("msdk_engine_version", "Not Loaded") + " /";
        //SDK가 초기화 된 후라면 러프하게라도 버전을 가져와본다.
        if(versionInfo.startsWith("Not Loaded"))
        {
            // The stored engine version defaults to "Not Loaded", and with " /" appended the
            // startsWith check detects that case. The engine is then queried directly, giving
            // "signature / engine / ", and any failure leaves "Not Loaded / ".
            try {
                AntiVirusEngine engine = (AntiVirusEngine)SDKManager.getInstance().getEngine(1);
                versionInfo = engine.getSignatureVersion() + " / " + engine.getEngineVersion() + " / ";
            } catch (Exception e) {
                versionInfo = "Not Loaded / ";
            }
        }
        String libVer;
        try {
            // The engine manager library version is appended last. For a stored engine version
            // "1.0", the text becomes "1.0 /" followed by this library version.
            libVer = (String) SDKManager.getInstance().getLibraryVersions().get("libEngineManager.so");
        } catch (Exception e) {
            libVer = "Not Loaded / ";
        }
        versionInfo += libVer;

        // findViewById returns null when the layout lacks the view, so the engine line is skipped
        // in that case.
        if (engineView != null) {
            String engineFormat = getString(StringIds.engine_label) + " " + getString(StringIds.engine_value_format);
            engineView.setText(String.format(engineFormat, versionInfo));
        }
    }
}
