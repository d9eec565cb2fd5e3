package com.telsarix.v3esandroid.apiserver.listener;

import com.telsarix.v3esandroid.apiserver.applock.AppLockResData;

/**
 * Receives the decoded server response to an app-lock request, on the main thread, with the
 * request type it was sent as.
 */
public interface AppLockApiListener {
    void onRequestCompleted(int reqType, AppLockResData resData);
}
