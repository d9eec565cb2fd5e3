package com.telsarix.v3esandroid.apiserver.twilio;

import com.telsarix.v3esandroid.apiserver.common.CommonResData;

/**
 * REQUEST_TOKEN response: the Twilio access token the device registers for VoIP with.
 */
public class TokenResData extends CommonResData {
    private Data data = null;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String accessToken = null;

        public String getAccessToken() {
            return accessToken;
        }
    }
}
