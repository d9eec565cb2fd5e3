package com.telsarix.v3esandroid.apiserver;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.telsarix.v3esandroid.apiserver.auth.AuthAsyncTask;
import com.telsarix.v3esandroid.apiserver.auth.AuthReqData;
import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.apiserver.auth.InfoReqData;
import com.telsarix.v3esandroid.apiserver.auth.RegReqData;
import com.telsarix.v3esandroid.apiserver.auth.array.deviceVulnerability;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.AuthApiListener;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

// 등록, 인증, 정보 전송 Api 처리 객체
public class AuthApiHelper extends BaseApiHelper {
    private Context context = null;

    public AuthApiHelper(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Blocking: registers the device (REG 0, or VERIFY 13). Null when the server could not be
     * reached or its answer not read.
     */
    public CommonResData requestSyncReg(int reqtype, RegReqData reqData) {
        return (CommonResData) requestSyncApiServer(reqtype, reqData, CommonResData.class);
    }

    /**
     * Blocking: authenticates the device (AUTH 1) or sends its info (INFO 4). Null when the server
     * could not be reached or its answer not read.
     */
    public AuthResData requestSyncAuth(int reqtype, Object reqData) {
        return (AuthResData) requestSyncApiServer(reqtype, reqData, AuthResData.class);
    }

    /**
     * Authenticates the stored device in the background; the listener gets AUTH and the response,
     * or code 1100 when the request failed. The request is built off the main thread, since
     * reading the privacy state may block.
     */
    public void requestAsyncAuth(AuthApiListener listener) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            AuthReqData reqData = new AuthReqData();
            fillDeviceState(reqData);
            startAsync(AUTH, reqData, listener);
        });
    }

    /**
     * Sends the stored device's info (alias and rooting state besides the auth fields) in the
     * background; the listener may be null.
     */
    public void simpleRequestAsyncInfo(AuthApiListener listener) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            InfoReqData reqData = new InfoReqData();
            fillDeviceState(reqData);
            String alias = new SettingsStore(context).getString("preference_user_device_alias", null);
            if (!TextUtils.isEmpty(alias)) {
                reqData.setDeviceAlias(alias);
            }
            deviceVulnerability vulnerability = new deviceVulnerability();
            vulnerability.setRootingYn(CardManager.loadCardsByType(110).size() > 0 ? "Y" : "N");
            reqData.setDeviceVulnerability(vulnerability);
            startAsync(INFO, reqData, listener);
        });
    }

    private void startAsync(int reqtype, AuthReqData reqData, AuthApiListener listener) {
        HttpReqData httpReqData = getHttpReqData(reqtype, reqData);
        if (httpReqData == null)
            return;
        new AuthAsyncTask(context, httpReqData, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The stored registration (sequence numbers, install key) and the device's current state. */
    private void fillDeviceState(AuthReqData reqData) {
        SettingsStore settingsStore = new SettingsStore(context);
        reqData.setCustSeq(toLong(settingsStore.getString("preference_cust_seq", null)));
        reqData.setDeviceSeq(toLong(settingsStore.getString("preference_device_seq", null)));
        reqData.setClientSeq(toLong(settingsStore.getString("preference_client_seq", null)));
        reqData.setInstallKey(settingsStore.getString("preference_install_key", null));
        reqData.setDeviceName(DeviceInfo.getDeviceName());
        reqData.setModelName(DeviceInfo.getModel());
        reqData.setPushToken(FcmTokenHelper.getStoredToken(context));
        reqData.setOsVersion(Build.VERSION.RELEASE);
        reqData.setCpu(DeviceInfo.getPrimaryAbi());
        reqData.setMemory(DeviceInfo.getTotalMemoryGb(context));
        reqData.setStorage(DeviceInfo.getStorageSize(Environment.getExternalStorageDirectory()));
        reqData.setProductVersion(DeviceInfo.getProductVersion(context));
        reqData.setEngineVersion(DeviceInfo.getEngineVersion(context));
        reqData.setV3LastExecDate(DeviceInfo.getAppStartTime(context));
        reqData.setV3LastUpdateDate(DeviceInfo.getLastUpdateTime(context));
        reqData.setV3LastScanDate(DeviceInfo.getLastScanTime(context));
        reqData.setPrivacy(DeviceInfo.getPrivacyState(context));
        reqData.setPolicyState(DeviceInfo.getPolicyState(context));
    }

    private static Long toLong(String value) {
        return TextUtils.isEmpty(value) ? 0L : Long.parseLong(value);
    }
}
