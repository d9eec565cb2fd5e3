/*
 * Front for device information. Network type comes from NetworkTypeDetector, and public IP details
 * come from DeviceInfoCache, which fetches once and reuses the result until connectivity changes.
 * initialize registers both listeners and release removes them; both return 0 regardless of the
 * cache's own result.
 */
package com.telsarix.enginesdk.device_info;

import android.content.Context;

/**
 * ip 주소 및 네트워크 타입을 확인하고 관리한다.
 */
public class DeviceInfoManager {
    private static final String TAG = "d";
    private final Context context;
    private final NetworkTypeDetector networkDetector;
    private final DeviceInfoCache infoCache;

    public DeviceInfoManager(Context context) {
        this.context = context;
        networkDetector = new NetworkTypeDetector(context);
        infoCache = new DeviceInfoCache(context);
    }

    public String getNetworkType() {
        return networkDetector.getNetworkType();
    }

    public IpLocation getIpInfo(int timeoutMillis, String label) {
        return infoCache.getInfo(timeoutMillis, label);
    }

    public int initialize() {
        infoCache.initialize();

        networkDetector.registerListener();
        return 0;
    }

    public int release() {
        networkDetector.unregisterListener();
        infoCache.unload();
        return 0;
    }

}
