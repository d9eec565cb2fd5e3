/*
 * Classifies the active network as "Wi-Fi", "5G", "4G", "3G", "2G", or an empty string when it
 * cannot tell. getNetworkType reads the active network's transports from ConnectivityManager, and
 * for cellular, getNetworkGeneration maps the telephony data network type to a generation.
 * LTE-like types are raised to 5G when isNrConnected finds an NR link, first through the service
 * state read by reflection, then through the display override type. On API 31 and later, the
 * registered listener keeps that override type in a volatile field. registerListener and
 * unregisterListener go as a pair, sharing the stored callback object.
 */
package com.telsarix.enginesdk.device_info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import com.telsarix.enginesdk.SDKLogger;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class NetworkTypeDetector {
    private static final String TAG = DeviceInfoManager.class.getSimpleName();
    Context context;
    /**
     * Written by the telephony callback on its executor thread and read by isNrConnected on the
     * caller's thread, hence volatile; it stays NONE below API 31, where no listener is
     * registered.
     */
    volatile int overrideNetworkType = TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE;
    /**
     * Typed as Object so the class does not refer to TelephonyCallback in a field; it is cast back
     * only after an API 31 check.
     */
    Object telephonyCallback;

    NetworkTypeDetector(Context context) {
        this.context = context;
    }

    private String getNetworkGeneration(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;

        try {
            // getDataNetworkType is used from API 30 on and getNetworkType before that; any
            // exception from either yields "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                networkType = tm.getDataNetworkType();
            } else {
                networkType = tm.getNetworkType();
            }
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get telephony manager network type " + e.toString());
            return "";
        }


        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19: // LTE_CA
            {
                // LTE-based types may still run alongside NR, so NR is checked before falling back
                // to "4G".
                if (isNrConnected(tm)) {
                    return "5G";
                }

                return "4G";
            }
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
        }

        // Any type not listed above, including unknown, yields "".
        return "";
    }

    private boolean isNrConnected(TelephonyManager tm) {
        // check NR (5G) state through invoke
        try {
            // Reads the service state through a declared method of the manager's runtime class;
            // any reflection failure falls through to the override-type check below.
            Method getServiceState = tm.getClass().getDeclaredMethod("getServiceState");
            Object invoke = getServiceState.invoke(tm);
            Class<?> aClass = Class.forName(invoke.getClass().getName());
            Method[] methods = aClass.getDeclaredMethods();
            for (Method method : methods) {
                // The first method found with either name decides: only a value of 3 returns true,
                // and any other value returns false without consulting the override type.
                if (method.getName().equals("getNrStatus") || method.getName().equals("getNrState")) {
                    method.setAccessible(true);
                    return ((Integer) method.invoke(invoke)) == 3;
                }
            }
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get nr state " + e.toString());
        }


        // Reached only when reflection failed or found neither method; an NSA, NSA mmWave or
        // advanced NR display override then counts as 5G.
        return overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                || overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE
                || overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED;
    }

    String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork;
        // An exception or null result here or at the capabilities step yields "" with a log entry,
        // so callers never receive null.
        try {
            activeNetwork = cm.getActiveNetwork();
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get active network " + e.toString());
            return "";
        }

        // fail to get active network
        if (activeNetwork == null) {
            SDKLogger.log(TAG, "fail to get active network");
            return "";
        }

        NetworkCapabilities actNw;
        try {
            actNw = cm.getNetworkCapabilities(activeNetwork);
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get network capabilities " + e.toString());
            return "";
        }
        if (actNw == null) {
            SDKLogger.log(TAG, "fail to get network capabilities ");
            return "";
        }

        // A network that reports both Wi-Fi and cellular transports is classified as Wi-Fi because
        // Wi-Fi is checked first.
        if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "Wi-Fi";
        }

        if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return getNetworkGeneration(context);
        }

        return "";
    }

    int registerListener() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Callback updates run on this new single-thread executor, not on the thread that
            // registers.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            class OverrideTypeListener extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
                @Override
                public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
                    overrideNetworkType = telephonyDisplayInfo.getOverrideNetworkType();
                }
            }

            TelephonyCallback mTelephonyCallback = new OverrideTypeListener();
            try {
                tm.registerTelephonyCallback(executor, mTelephonyCallback);
            } catch (Exception e) {
                SDKLogger.log(TAG, "exception. network type manager initialize : " + e.toString());
            }

            // Stored even if registration threw, so unregisterListener later attempts to remove it
            // too.
            telephonyCallback = mTelephonyCallback;
        }
        // Returns 0 in every case; a registration failure shows up only in the log.
        return 0;
    }

    int unregisterListener() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The cast goes through TelephonyCallbackCaster because the field is typed Object, and
            // it runs only on API 31 and later.
            TelephonyCallback mTelephonyCallback = TelephonyCallbackCaster.toTelephonyCallback(telephonyCallback);
            try {
                tm.unregisterTelephonyCallback(mTelephonyCallback);
            } catch (Exception e) {
                SDKLogger.log(TAG, "exception. network type manager unload : " + e.toString());
            }

        }
        return 0;
    }

}
