package com.telsarix.enginesdk.device_info;

import android.content.Context;

import com.telsarix.enginesdk.ConnectivityChangeReceiver;
import com.telsarix.enginesdk.SDKLogger;

/**
 * ip 주소 요청 결과 데이터를 임시 저장하는 객체이다.
 * 네트워크 변경 시 요청 결과가 초기화 된다.
 */
public class DeviceInfoCache {
    private static final String TAG = DeviceInfoManager.class.getSimpleName();

    private final Context context;
    private IpLocation cachedInfo;
    private final CacheResetListener requestConfig;

    private class CacheResetListener implements ConnectivityChangeReceiver.ConnectivityListener {
        @Override
        public void onConnectivityChanged(int status) {
            clearCache();
        }
    }

    DeviceInfoCache(Context context) {
        cachedInfo = null;

        this.context = context;
        requestConfig = new CacheResetListener();
    }

    private synchronized void clearCache() {
        cachedInfo = null;
    }

    private IpLocation fetchInfo(int timeoutMillis, String label) {
        return new PublicIpInfoFetcher(context).fetchPublicIp(timeoutMillis, label);
    }

    // @return null if ip info api request failed
    // @return ip info if request succeed
    synchronized IpLocation getInfo(int timeoutMillis, String label) {
        IpLocation temp = cachedInfo;
        if (temp == null) {
            temp = fetchInfo(timeoutMillis, label);
            if (temp != null) {    // if request fail(null return), don't save data
                cachedInfo = temp;
            }
        }
        return temp;
    }

    public int initialize() {
        if (ConnectivityChangeReceiver.addListener(requestConfig)) {
            return 0;
        }

        SDKLogger.log(TAG, "fail to initialize device info manager");
        return -1;
    }

    public int unload() {
        if (ConnectivityChangeReceiver.removeListener(requestConfig)) {
            return 0;
        }

        SDKLogger.log(TAG, "fail to unload device info manager");
        return -1;
    }
}
