package com.telsarix.v3esandroid.main;

import android.app.Application;

/**
 * The app's Application: the process-wide Context that getInstance() hands to code without one
 * (FcmTokenHelper, the app-lock services), and the owner of the MainActivityTracker.
 */
public class V3EndpointSecurityApp extends Application {
    private static V3EndpointSecurityApp instance;
    private final MainActivityTracker mainActivityTracker = new MainActivityTracker();

    public static V3EndpointSecurityApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(mainActivityTracker);
    }
}
