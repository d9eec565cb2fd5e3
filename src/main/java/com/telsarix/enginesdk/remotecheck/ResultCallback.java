/*
 * Callback for a single-record result or for a cancellation.
 */
package com.telsarix.enginesdk.remotecheck;

public interface ResultCallback {
    void onCancel();

    void onResult(int i, RequestInfo requestInfo, ItemRecord itemRecord);
}
