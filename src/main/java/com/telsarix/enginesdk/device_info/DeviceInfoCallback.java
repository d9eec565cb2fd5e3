package com.telsarix.enginesdk.device_info;

import org.json.JSONObject;

/**
 * Outcome of an asynchronous device-info collection.
 */
public interface DeviceInfoCallback {
    void onResult(int resultCode, JSONObject info);
}
