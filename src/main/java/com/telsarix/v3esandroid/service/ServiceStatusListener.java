/*
 * Callback contract for StaticService, which passes its own context and one of these status codes.
 */
package com.telsarix.v3esandroid.service;

import android.content.Context;

public interface ServiceStatusListener {
    int STATUS_REGISTERED = 0;
    int STATUS_DESTROYED = 1;
    int STATUS_UPDATED = 2;
    int STATUS_TICK = 3;
    int STATUS_RELEASED = 4;

    void onStatusChanged(Context context, int status);
}
