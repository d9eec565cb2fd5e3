package com.telsarix.v3esandroid.apiserver.listener;

import com.telsarix.v3esandroid.apiserver.auth.AuthResData;

/**
 * Receives the decoded server response to an authentication, registration or info request, on the main thread, with the
 * request type it was sent as.
 */
public interface AuthApiListener {
    void onRequestCompleted(int reqType, AuthResData resData);
}
