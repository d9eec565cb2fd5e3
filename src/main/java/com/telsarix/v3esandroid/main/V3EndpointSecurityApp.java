package com.telsarix.v3esandroid.main;

import android.app.Application;

/**
 * The app's Application. getInstance() is the app-wide Context for code that has none at hand
 * (CardDatabase's no-argument constructor, FcmTokenHelper, the app-lock services).
 */
public class V3EndpointSecurityApp extends Application {
    private static V3EndpointSecurityApp instance;

    public static V3EndpointSecurityApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new MainActivityTracker());
    }
}
