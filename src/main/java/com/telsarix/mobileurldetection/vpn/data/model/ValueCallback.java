package com.telsarix.mobileurldetection.vpn.data.model;

/**
 * 값 전달 콜백.
 */
public interface ValueCallback<T> {
    /**
     * Receives a single value of the type parameter per call.
     */
    void onValue(T item);
}
