package com.telsarix.v3esandroid.apiserver.listener;

import com.telsarix.v3esandroid.apiserver.common.CommonResData;

/**
 * Receives the decoded server response to an antivirus report, on the main thread, with the
 * request type it was sent as.
 */
public interface AVApiListener {
    void onRequestCompleted(int reqType, CommonResData resData);
}
