package com.telsarix.v3esandroid.apiserver;

import android.content.Context;

import com.telsarix.v3esandroid.apiserver.applock.AppLockReqData;
import com.telsarix.v3esandroid.apiserver.applock.AppLockResData;
import com.telsarix.v3esandroid.apiserver.listener.AppLockApiListener;

// 앱 잠금 Api 처리 객체
public class AppLockApiHelper extends BaseApiHelper {
    public AppLockApiHelper(Context context) {
        super(context);
    }

    /**
     * Blocking: sends an app-lock request (9 app list, 10 icon, 11 lock-list inquiry, 12 block
     * log). Null when the server could not be reached or its answer not read.
     */
    public AppLockResData requestSync(int reqtype, AppLockReqData reqData) {
        return (AppLockResData) requestSyncApiServer(reqtype, reqData, AppLockResData.class);
    }

    /**
     * Sends an app-lock request in the background; the listener, which may be null, gets the
     * request type and the response (null on failure) on the main thread.
     */
    public void requestAsync(int reqtype, AppLockReqData reqData, AppLockApiListener listener) {
        new ApiRequestTask<>(this, reqtype, reqData, AppLockResData.class, resData -> {
            if (listener != null) listener.onRequestCompleted(reqtype, resData);
        }).start();
    }
}
