package com.telsarix.v3esandroid.apiserver.listener;

import com.telsarix.v3esandroid.apiserver.eula.EulaResData;

/**
 * Receives the decoded server response to an EULA request, on the main thread, with the
 * request type it was sent as.
 */
public interface EulaApiListener {
    void onRequestCompleted(int reqType, EulaResData resData);
}
