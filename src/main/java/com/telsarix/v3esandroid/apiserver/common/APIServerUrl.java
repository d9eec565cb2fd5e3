package com.telsarix.v3esandroid.apiserver.common;

/**
 * The API server's endpoints, one per request type of BaseApiHelper. Each is a path under the API
 * server URL the app stores from remote config (PreferenceKeys.V3ES_API_SERVER_URL).
 */
public enum APIServerUrl {
    REG("/device/reg"),
    AUTH("/device/auth"),
    EULA_VERSION("/eula/version"),
    EULA_GET_DATA("/eula/data"),
    INFO("/device/info"),
    FEEDBACK("/remote/feedback"),
    URLSCAN("/url/scan"),
    REQUEST_TOKEN("/twilio/token"),
    SEND_REGIST_RESULT("/twilio/result"),
    APP_LOCK_INSERT_LIST("/applock/list"),
    APP_LOCK_ICON("/applock/icon"),
    APP_LOCK_INQ_LIST("/applock/inquiry"),
    APP_LOCK_BLOCK_LOG("/applock/blocklog"),
    VERIFY("/device/verify");

    private final String path;

    APIServerUrl(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
