/*
 * Drives one background MDTI-only list scan through the SDK engine and reports its outcome through
 * abstract callbacks that the background services implement. The constructor records whether an
 * SDKManager instance already exists. init then initializes one with the license if needed and
 * starts the scan on engine 1, with a ScanHandler relaying engine messages to onMessage. unload
 * re-checks that state and asks the manager to unload the engine, calling onUnloaded when done.
 * Failures in init or unload arrive as onScanError(-17); scan failures arrive with their own
 * codes.
 */
package com.telsarix.enginesdk.back;

import android.content.Context;

import androidx.annotation.Nullable;

import com.telsarix.enginesdk.AntiVirusEngine;
import com.telsarix.enginesdk.ResultCallback;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.av.ListScanCallback;
import com.telsarix.enginesdk.av.ListScanResult;
import com.telsarix.enginesdk.av.ScanRequest;

/**
 * 실행 중인 Scan Task를 관리하기 위한 class
 */
public abstract class ScanController {
    private static final String TAG = "h";
    private Context context;
    private SDKManager manager = null;
    private ScanHandler handler = null;
    private static final int STATE_UNINITIALIZED = 0x0;
    private static final int STATE_INITIALIZED = 0x1;
    /**
     * Set at construction and refreshed in unload; a successful init does not update it.
     */
    private int state;
    ScanController(Context context) {
        this.context = context;
        state = detectState();
    }
    public abstract void onMessage(int errorCode, Object obj);

    public abstract void onUnloaded();
    public abstract void onProgress(int errorCode, int total, int completed);
    public abstract void onScanError(int errorCode, @Nullable ScanRequest request);
    public abstract void onCancel(int errorCode, ScanRequest request, ListScanResult result);
    public abstract void onComplete(int errorCode, ScanRequest request, ListScanResult result);
    /**
     * getInstance throwing IllegalStateException, or returning null, counts as uninitialized. As a
     * side effect, manager is set to whatever was returned.
     */
    private int detectState() {
        try {
            manager = SDKManager.getInstance();
            if(manager != null) {
                SDKLogger.info(TAG, "Current state : Engine Initialized");
                return STATE_INITIALIZED;
            }
        } catch (IllegalStateException e) {
            SDKLogger.info(TAG, "Current state : Engine Uninitialized");
        }
        return STATE_UNINITIALIZED;
    }
    void init(String license) {
        switch (state) {
            // There is no break after a successful init, so control falls into the initialized
            // case and the new engine starts scanning at once. A failed init reports -17 and
            // returns.
            case STATE_UNINITIALIZED:
                try {
                    SDKLogger.info(TAG, "Initializing new engine");
                    SDKManager.init(context, license);
                    manager = SDKManager.getInstance();
                } catch (Throwable e) {
                    SDKLogger.info(TAG, "Initializing failed");
                    onScanError(-17, null);
                    return;
                }
            case STATE_INITIALIZED:
                startScan(context, manager);
                break;
        }

    }
    void unload() {
        // Unload recheck
        state = detectState();
        if(state == STATE_UNINITIALIZED) {
            SDKLogger.info(TAG, "Ignore unload call: engine is not unload-able");
            return;
        }

        try {
            manager = SDKManager.getInstance();
            manager.unloadEngine(new ResultCallback(){
                @Override
                public void onResult(int error) {
                    // The unload error code is ignored; onUnloaded fires either way.
                    SDKLogger.info(TAG, "unload done");
                    onUnloaded();
                }
            });
        } catch (Throwable e) {
            onScanError(-17, null);
        }
    }
    private void startScan(Context context, SDKManager manager) {
        // Created once and reused, so repeated scans from this controller share one handler.
        if(handler == null)
            handler = new ScanHandler(this);
        int res = 0;
        try {
            AntiVirusEngine engine = (AntiVirusEngine) manager.getEngine(1);
            ScanRequest request = new ScanRequest.ScanRequestBuilder(context)
                    .setMdtiScanDownDir(false)
                    .setHandler(handler)
                    .setMdtiOnly(true)
                    .build();

            // A missing engine reports -300, and the request built above is discarded.
            if(engine == null) {
                onScanError(-300, null);
                return;
            }
            SDKLogger.info(TAG, "Start background MDTI scan");
            res = engine.scanList(request, new ListScanCallback() {
                @Override
                public void onProgress(int errorCode, int total, int completed) {
                    ScanController.this.onProgress(errorCode, total, completed);
                }
                @Override
                public void onStopped(int errorCode, ScanRequest request, ListScanResult result) {
                    SDKLogger.info(TAG, "onCancel : " + errorCode);
                    ScanController.this.onCancel(errorCode, request, result);
                }

                @Override
                public void onError(int errorCode, ScanRequest request) {
                    SDKLogger.info(TAG, "onScanError : " + errorCode);
                    ScanController.this.onScanError(errorCode, request);
                }
                @Override
                public void onComplete(int errorCode, ScanRequest request, ListScanResult result) {
                    SDKLogger.info(TAG, "onComplete : " + errorCode);
                    ScanController.this.onComplete(errorCode, request, result);
                }

            });
        } catch (Throwable throwable) {
            // Any throwable while building the request or starting the scan is reported as -1.
            SDKLogger.info(TAG, "Exception during background scanning : " + throwable.getMessage());
            onScanError(-1, null);
            return;
        }
        // 0 means the scan started and results come through the callbacks. -3 is only logged with
        // no callback, so the owner hears nothing back from this call. Any other code goes to
        // onScanError.
        if(res == 0)
            return;
        else if(res == -3)
            SDKLogger.info(TAG, "Previous task not finished");
        else {
            SDKLogger.info(TAG, "Post scan error : " + res);
            onScanError(res, null);
        }
    }
}
