package com.telsarix.mobileurldetection.vpn.data.model;

/**
 * 단순 완료 콜백.
 */
public interface CompletionCallback {
    /**
     * Carries no data; it only signals that work finished.
     */
    void onComplete();
}
