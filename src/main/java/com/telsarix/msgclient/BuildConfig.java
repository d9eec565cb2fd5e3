package com.telsarix.msgclient;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.telsarix.msgclient";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String SAFEMESSAGE_BASE_URL = "https://service.example";
    public static final String SAFEMESSAGE_STG_BASE_URL = "https://service-stg.example";
    public static final String SCUBE_BASE_URL = "https://service-jp.example";
}
