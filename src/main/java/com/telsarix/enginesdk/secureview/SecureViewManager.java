/*
 * Singleton entry point that routes calls to a SecureViewApplication. If the app's application
 * context is itself a SecureViewApplication or a subclass, that object receives the call;
 * otherwise the object from SecureViewApplication.getInstance() does. set, setWithOptions and
 * remove throw IllegalStateException in the manifest case, because that application already
 * attaches itself in onCreate. setExemptActivities, getDeviceId and setDeviceId work in both
 * cases.
 */
package com.telsarix.enginesdk.secureview;

import android.app.Activity;
import android.content.Context;

import com.telsarix.enginesdk.SDKLogger;

public class SecureViewManager {
    private static final String TAG = "SecureViewManager";

    /**
     * Walks up the superclass chain, so any class that extends SecureViewApplication directly or
     * indirectly matches. Object's null superclass ends the walk with false.
     */
    private boolean isSecureViewSubclass(Class<?> clazz) {
        if (clazz.equals(SecureViewApplication.class)) {
            return true;
        }

        if (clazz.getSuperclass() != null) {
            return isSecureViewSubclass(clazz.getSuperclass());
        }

        return false;
    }

    private static volatile SecureViewManager instance;

    public static SecureViewManager getInstance() {
        if (instance == null)
        {
            synchronized (SecureViewManager.class) {
                if (instance == null)
                    instance = new SecureViewManager();
            }
        }
        return instance;
    }

    /**
     * Only the class of the given context is checked, so callers pass the application context; an
     * activity's class never extends an Application subclass.
     */
    private boolean isRegisteredInManifest(Context context){
        if (isSecureViewSubclass(context.getClass())) {
            SDKLogger.logDebug("SecureViewManager", "Application is registered in manifest using secureViewApp as superclass");
            return true;
        }
        else {
            SDKLogger.logDebug("SecureViewManager", "secureViewApp not initialized");
            return false;
        }
    }

    @SafeVarargs
    public final void setExemptActivities(Context context, Class<Activity>... classNames) {
        SDKLogger.logDebug(TAG, "SecureViewManager - except");

        context = context.getApplicationContext();

        // The cast follows from the class check just made.
        if (isRegisteredInManifest(context)) {
            ((SecureViewApplication) context).setExemptActivities(classNames);
        }
        else {
            SecureViewApplication secureViewApp = SecureViewApplication.getInstance();
            if (secureViewApp != null) {
                secureViewApp.setExemptActivities(classNames);
            }
        }
    }

    /**
     * Returns TouchBlockOverlay.UNKNOWN_DEVICE_ID, which is -999, when no overlay exists.
     * Otherwise it returns the last ID the overlay recorded, which each touch overwrites while
     * detection is on.
     */
    public int getDeviceId(Context context) {
        SDKLogger.logDebug(TAG, "SecureViewManager - getDeviceId");

        context = context.getApplicationContext();

        if (isRegisteredInManifest(context)) {
            return ((SecureViewApplication) context).getInputDeviceId();
        }
        else {
            SecureViewApplication secureViewApp = SecureViewApplication.getInstance();
            if (secureViewApp != null) {
                return secureViewApp.getInputDeviceId();
            }
        }
        return TouchBlockOverlay.UNKNOWN_DEVICE_ID;
    }

    public void remove(Context context) {
        SDKLogger.logDebug(TAG, "SecureViewManager - remove");

        // The check uses the application context, but detach below receives the context exactly as
        // it was passed.
        if (isRegisteredInManifest(context.getApplicationContext())) {
            throw new IllegalStateException("Cannot remove when SecureViewApplication is registered in AndroidManifest.xml");
        }

        SecureViewApplication secureViewApp = SecureViewApplication.getInstance();
        if (secureViewApp != null) {
            secureViewApp.detach(context, true);
        }
    }

    public void set(Context context) {
        SDKLogger.logDebug(TAG, "SecureViewManager - set");

        if (isRegisteredInManifest(context.getApplicationContext())) {
            throw new IllegalStateException("Cannot set when SecureViewApplication is registered in AndroidManifest.xml");
        }

        SecureViewApplication secureViewApp = SecureViewApplication.getInstance();
        if (secureViewApp != null) {
            // set turns on all three options: device ID recording, touch blocking and FLAG_SECURE.
            // attach may still stop early under the filter rules.
            secureViewApp.attach(context, true, true, true);
        }
    }

    /**
     * Works before set is called, because the application's setDeviceId creates an overlay when
     * none exists.
     */
    public void setDeviceId(Context context, int deviceId) {
        SDKLogger.logDebug(TAG, "SecureViewManager - setDeviceId");

        context = context.getApplicationContext();

        if (isRegisteredInManifest(context)) {
            ((SecureViewApplication) context).setDeviceId(deviceId);
        }
        else {
            SecureViewApplication secureViewApp = SecureViewApplication.getInstance();
            if (secureViewApp != null) {
                secureViewApp.setDeviceId(deviceId);
            }
        }
    }

    public void setWithOptions(Context context, boolean recordDeviceId, boolean blockTouch, boolean addFlagSecure) {
        SDKLogger.logDebug(TAG, "SecureViewManager - setWithOptions");

        if (isRegisteredInManifest(context.getApplicationContext())) {
            throw new IllegalStateException("Cannot set when SecureViewApplication is registered in AndroidManifest.xml");
        }

        SecureViewApplication secureViewApp = SecureViewApplication.getInstance();
        if (secureViewApp != null) {
            // The options apply only if attach gets past its filter check; they are stored either
            // way.
            secureViewApp.attach(context, recordDeviceId, blockTouch, addFlagSecure);
        }
    }

}
