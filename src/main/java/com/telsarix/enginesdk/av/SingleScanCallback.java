package com.telsarix.enginesdk.av;

/**
 * Outcome of AntiVirusEngine.scanSingle: onError with a negative code, or onComplete with the
 * detection (null when the file is clean).
 */
public interface SingleScanCallback {
    void onError(int resultCode, ScanTarget target);

    void onComplete(int resultCode, ScanTarget target, DetectedItem detected);
}
