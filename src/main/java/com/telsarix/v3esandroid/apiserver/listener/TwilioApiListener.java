package com.telsarix.v3esandroid.apiserver.listener;

import com.telsarix.v3esandroid.apiserver.twilio.TokenResData;

/**
 * Receives the decoded server response to a Twilio token or registration-result request, on the main thread, with the
 * request type it was sent as.
 */
public interface TwilioApiListener {
    void onRequestCompleted(int reqType, TokenResData resData);
}
