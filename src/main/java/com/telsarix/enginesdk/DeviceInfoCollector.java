/*
 * Builds a JSON snapshot of the device's telephony, settings, build, locale and network state,
 * synchronously or through a timed task handed to an AsyncExecutor. The public entry points call
 * collectDeviceInfo, which fills one flat object from many small getters; each getter traps its
 * own exceptions and falls back to "", -1 or false so that one failing probe does not drop the
 * rest. Each key passes through getCustomKey, so a RequestConfig can rename output fields. Only
 * the async path also adds networkType and the IP-location block from the shared
 * DeviceInfoManager, whose lifetime start and stop delegate to.
 */
package com.telsarix.enginesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.telsarix.enginesdk.device_info.DeviceInfoCallback;
import com.telsarix.enginesdk.device_info.DeviceInfoManager;
import com.telsarix.enginesdk.device_info.IpLocation;
import com.telsarix.enginesdk.device_info.RequestConfig;

public class DeviceInfoCollector {
    private static final String TAG = "com.telsarix.enginesdk.k";
    /**
     * Receives the TimedPayload built in getDeviceInfoAsync; the register result is passed
     * straight back to the caller.
     */
    AsyncExecutor asyncExecutor = null;
    Context context;
    /**
     * Shared by the instance methods: supplies network type and IP location on the async path and
     * is initialized by start and released by stop.
     */
    DeviceInfoManager deviceInfoManager = null;
    /**
     * Lower bound for the async task timeout, so a shorter config timeout is raised to this value.
     */
    int timeoutMillis = 10000;

    /**
     * Default JSON field names; any of them can be replaced per request through getCustomKey.
     */
    public static class DeviceInfoKeys {
        public static final String autoTimeKey = "autoTime";
        public static final String callStateKey = "callState";
        public static final String dataStateKey = "dataState";
        public static final String dateKey = "date";
        public static final String developerModeKey = "developerMode";
        public static final String deviceIdKey = "deviceId";
        public static final String deviceInfoKey = "deviceInfo";
        public static final String ipInfoKey = "ipInfo";
        public static final String isRoamingKey = "isRoaming";
        public static final String languageKey = "language";
        public static final String localIpInfoKey = "localIpInfo";
        public static final String manufacturerKey = "manufacturer";
        public static final String modelNameKey = "modelName";
        public static final String networkCountryIsoKey = "networkCountryIso";
        public static final String networkOperatorKey = "networkOperator";
        public static final String networkOperatorNameKey = "networkOperatorName";
        public static final String networkTypeKey = "networkType";
        public static final String osCodenameKey = "osCodename";
        public static final String osKey = "os";
        public static final String osVersionKey = "osVersion";
        public static final String proxyInfoKey = "proxyInfo";
        public static final String simCountryIsoKey = "simCountryIso";
        public static final String simOperatorKey = "simOperator";
        public static final String simOperatorNameKey = "simOperatorName";
        public static final String simStateKey = "simState";
        public static final String vpnInfoKey = "vpnInfo";
        public static final String vpnTransportKey = "vpnTransport";
    }

    /**
     * Asks the manager for IP location using the request's timeout and label; a null result
     * becomes the JSON of an empty IpLocation, so the caller always gets an object.
     */
    private JSONObject getIpInfo(RequestConfig requestConfig) {
        IpLocation ipInfo = this.deviceInfoManager.getIpInfo(requestConfig.getTimeoutMillis(), requestConfig.getLabel());
        if (ipInfo != null) {
            return ipInfo.toJson();
        }
        return new IpLocation().toJson();
    }

    public DeviceInfoCollector(Context context) {
        this.context = context;
        this.asyncExecutor = new AsyncExecutor();
        this.deviceInfoManager = new DeviceInfoManager(context);
    }

    /**
     * Mutates and returns the same object passed in, so the caller's device-info object gains the
     * ipInfo entry in place.
     */
    private JSONObject addIpInfo(RequestConfig requestConfig, JSONObject jSONObject) {
        // Real IP location is fetched only when the MmsvManager switch is on; otherwise an empty
        // IpLocation is stored under the same key, so the field is present in both branches.
        if (MmsvManager.getInstance().isDeviceInfoActivated()) {
            JSONObject ipInfo = getIpInfo(requestConfig);
            try {
                jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.ipInfoKey), ipInfo);
            } catch (JSONException unused) {
                // A failed put of the fetched data is retried with empty location data rather than
                // leaving the key out.
                try {
                    jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.ipInfoKey), new IpLocation().toJson());
                } catch (JSONException ignored) {
                }
            }
        } else {
            SDKLogger.log(TAG, "additional device info is not activated.");
            try {
                jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.ipInfoKey), new IpLocation().toJson());
            } catch (JSONException ignored) {
            }
        }
        return jSONObject;
    }

    /**
     * Returns "" when the setting is absent or the read throws, and strips every "0x" substring
     * from the value.
     */
    @SuppressLint({"HardwareIds"})
    private static String getAndroidId(Context context) {
        try {
            String string = Settings.Secure.getString(context.getContentResolver(), "android_id");
            return string == null ? "" : string.replace("0x", "");
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get android id. exception: " + e.toString());
            return "";
        }
    }

    /**
     * True only when the state equals TelephonyManager.CALL_STATE_OFFHOOK (2); ringing or idle
     * gives false, as does any exception.
     */
    private static boolean isInCall(Context context) {
        int callStateForSubscription;
        try {
            // From API 31 the per-subscription call state is read; older releases use the
            // device-wide getCallState.
            if (Build.VERSION.SDK_INT >= 31) {
                callStateForSubscription = ((TelephonyManager) context.getSystemService("phone")).getCallStateForSubscription();
            } else {
                callStateForSubscription = ((TelephonyManager) context.getSystemService("phone")).getCallState();
            }
            return callStateForSubscription == 2;
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get call state. exception: " + e.toString());
            return false;
        }
    }

    /**
     * -1 signals that the state could not be read, set apart from the TelephonyManager data-state
     * values.
     */
    private static int getDataState2(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService("phone")).getDataState();
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get data state. exception: " + e.toString());
            return -1;
        }
    }

    private static Long getCurrentTime() {
        return Long.valueOf(System.currentTimeMillis());
    }

    /**
     * The default -1 is returned both when the setting is missing and when the read throws, so
     * callers cannot tell those cases apart.
     */
    private static int getDeveloperMode(Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(), "development_settings_enabled", -1);
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get developer mode. exception: " + e.toString());
            return -1;
        }
    }

    /**
     * Static variant that builds a RequestConfig with only the context set, then wraps the
     * collected fields under the deviceInfo key; it adds neither networkType nor ipInfo, and a
     * null context gives null.
     */
    protected static JSONObject createDeviceInfo(Context context) {
        if (context == null) {
            return null;
        }
        RequestConfig build = new RequestConfig.Builder().setContext(context).build();
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(getCustomKey(build, DeviceInfoKeys.deviceInfoKey), collectDeviceInfo(build));
            return jSONObject;
        } catch (JSONException e) {
            SDKLogger.log(TAG, "fail to put device info, error: " + e.toString());
            return null;
        }
    }

    /**
     * Same output shape as createDeviceInfo, but keeps the caller's RequestConfig so its custom
     * key names apply; a null config gives null.
     */
    protected JSONObject createDeviceInfoJson(RequestConfig requestConfig) {
        if (requestConfig == null) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.deviceInfoKey), collectDeviceInfo(requestConfig));
            return jSONObject;
        } catch (JSONException e) {
            SDKLogger.log(TAG, "fail to put device info, error: " + e.toString());
            return null;
        }
    }

    /**
     * Returns null when the config has no context, and null too if any put fails, discarding every
     * field already added.
     */
    private static JSONObject collectDeviceInfo(RequestConfig requestConfig) {
        Context context = requestConfig.getContext();
        if (context == null) {
            return null;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.dataStateKey), getDataState2(context));
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.dateKey), getCurrentTime());
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.developerModeKey), getDeveloperMode(context));
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.deviceIdKey), getAndroidId(context));
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.languageKey), getLanguage(context));
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.manufacturerKey), getManufacturer());
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.modelNameKey), getModelName());
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.networkCountryIsoKey), getNetworkCountryIso2(context));
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.networkOperatorKey), getNetworkOperator2(context));
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.networkOperatorNameKey), getNetworkOperatorName2(context));
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.osVersionKey), getOsVersion());
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.simStateKey), getSimState2(context));
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.vpnTransportKey), getVpnTransport());
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.isRoamingKey), isNetworkRoaming2(context));
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.simOperatorKey), getSimOperator2(context));
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.simCountryIsoKey), getSimCountryIso2(context));
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.simOperatorNameKey), getSimOperatorName2(context));
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.osCodenameKey), getOsCodename());
            // The os field is the fixed string "android" rather than a probed value.
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.osKey), "android");
            // Read from JVM system properties, not from the ConnectivityManager proxy settings.
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.proxyInfoKey), getProxyInfo(context));
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.localIpInfoKey), getLocalIp(context));
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.autoTimeKey), isAutoTime(context));
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.vpnInfoKey), getVpnIp());
            jSONObject.put(getCustomKey(requestConfig, DeviceInfoKeys.callStateKey), isInCall(context));
            return jSONObject;
        } catch (JSONException e) {
            SDKLogger.log(TAG, "fail to get device info, error: " + e.toString());
            return null;
        }
    }

    // Prefers an IPv4 address; otherwise returns the last IPv6 address found.
    private static String getIpByInterface(String str) {
        // Every failure path returns this empty string, so callers never see null.
        String str2 = "";
        try {
            // Bails out when the system reports no interfaces at all, before looking up the named
            // one.
            if (NetworkInterface.getNetworkInterfaces() == null) {
                return str2;
            }
            // A null or unknown name makes this lookup or the isUp call below throw, which the
            // catch turns into "".
            NetworkInterface byName = NetworkInterface.getByName(str);
            if (byName.isUp()) {
                String str3 = str2;
                Enumeration<InetAddress> inetAddresses = byName.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress nextElement = inetAddresses.nextElement();
                    if (!nextElement.isLoopbackAddress()) {
                        String hostAddress = nextElement.getHostAddress();
                        if (hostAddress != null) {
                            // The first non-loopback IPv4 address wins at once; an IPv6 address is
                            // only held in str3, so later IPv6 entries overwrite earlier ones and
                            // are returned only if no IPv4 address turns up.
                            if (nextElement instanceof Inet4Address) {
                                return hostAddress;
                            }
                            if (nextElement instanceof Inet6Address) {
                                str3 = hostAddress;
                            }
                        }
                    }
                }
                return str3;
            }
            return str2;
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get ip address by interface name. interface : " + str + " exception: " + e.toString());
            return str2;
        }
    }

    /**
     * Resolves the active network's interface name through LinkProperties and hands it to
     * getIpByInterface; no active network, no link properties or an exception gives "".
     */
    private static String getLocalIp(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        LinkProperties linkProperties;
        try {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) {
                return "";
            }
            linkProperties = connectivityManager.getLinkProperties(activeNetwork);
        } catch (Exception unused) {
            return "";
        }
        if (linkProperties == null) {
            return "";
        }
        return getIpByInterface(linkProperties.getInterfaceName());
    }

    /**
     * Maps a default key through the config's headers; a null config or no header for the key
     * keeps the default, so a header mapping deviceId to did would store the Android ID under did.
     */
    private static String getCustomKey(RequestConfig requestConfig, String str) {
        if (requestConfig == null) {
            return str;
        }
        String header = requestConfig.getHeader(str);
        if (header == null) {
            return str;
        }
        SDKLogger.log(TAG, "get device info use custom key " + str + " -> " + header);
        return header;
    }

    private static String getLanguage(Context context) {
        try {
            Resources resources = context.getResources();
            if (resources == null) {
                return "";
            }
            // Only the language part of the locale is kept, so a locale of en_US yields "en".
            Locale locale = resources.getConfiguration().locale;
            return locale == null ? "" : locale.getLanguage();
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get language. exception: " + e.toString());
            return "";
        }
    }

    private static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    private static String getModelName() {
        return Build.MODEL;
    }

    private static String getNetworkCountryIso2(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService("phone")).getNetworkCountryIso();
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get network country iso. exception: " + e.toString());
            return "";
        }
    }

    private static String getNetworkOperator2(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService("phone")).getNetworkOperator();
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get network operator. exception: " + e.toString());
            return "";
        }
    }

    private static String getNetworkOperatorName2(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService("phone")).getNetworkOperatorName();
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get network operator name. exception: " + e.toString());
            return "";
        }
    }

    /**
     * Scans the Build.VERSION_CODES constants by reflection and returns the name of the first one
     * whose value equals the running SDK_INT; if none matches or access is denied, the numeric
     * level is returned as a string, for example "34".
     */
    private static String getOsCodename() {
        for (Field field : Build.VERSION_CODES.class.getDeclaredFields()) {
            try {
                if (Build.VERSION.SDK_INT == field.getInt(Build.VERSION_CODES.class)) {
                    return field.getName();
                }
            } catch (IllegalAccessException unused) {
                return String.valueOf(Build.VERSION.SDK_INT);
            }
        }
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static int getSimState2(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService("phone")).getSimState();
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get sim state. exception: " + e.toString());
            return -1;
        }
    }

    /**
     * Returns 1 when any up interface's name contains tun, ppp, pptp, ipsec or tap, so "tun0"
     * counts as a match, 0 when none does or no interfaces are listed, and -1 on an exception.
     */
    private static int getVpnTransport() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return 0;
            }
            for (NetworkInterface networkInterface : Collections.list(networkInterfaces)) {
                if (networkInterface.isUp()) {
                    String name = networkInterface.getName();
                    // Plain substring tests, so the name only has to contain one of these
                    // fragments anywhere.
                    if (name.contains("tun") || name.contains("ppp") || name.contains("pptp") || name.contains("ipsec") || name.contains("tap")) {
                        return 1;
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get vpn transport. exception: " + e.toString());
            return -1;
        }
    }

    /**
     * Uses the same interface-name test as getVpnTransport but returns the first non-loopback
     * address on a matching up interface, skipping IPv6; "" when nothing fits or on error.
     */
    private static String getVpnIp() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return "";
            }
            for (NetworkInterface networkInterface : Collections.list(networkInterfaces)) {
                if (networkInterface.isUp()) {
                    String name = networkInterface.getName();
                    if (name.contains("tun") || name.contains("ppp") || name.contains("pptp") || name.contains("ipsec") || name.contains("tap")) {
                        Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                        while (inetAddresses.hasMoreElements()) {
                            InetAddress nextElement = inetAddresses.nextElement();
                            if (!nextElement.isLoopbackAddress()) {
                                String hostAddress = nextElement.getHostAddress();
                                // skip addresses containing ':' (IPv6)
                                if (hostAddress != null && hostAddress.indexOf(58) < 0) {
                                    return hostAddress;
                                }
                            }
                        }
                    }
                }
            }
            return "";
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get vpn ip. exception: " + e.toString());
            return "";
        }
    }

    /**
     * Any exception, including a missing phone service, is reported as not roaming.
     */
    private static boolean isNetworkRoaming2(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService("phone")).isNetworkRoaming();
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get is network roaming. exception: " + e.toString());
            return false;
        }
    }

    private static String getSimCountryIso2(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService("phone")).getSimCountryIso();
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get sim country iso. exception: " + e.toString());
            return "";
        }
    }

    private static String getSimOperator2(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService("phone")).getSimOperator();
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get sim operator. exception: " + e.toString());
            return "";
        }
    }

    private static String getSimOperatorName2(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService("phone")).getSimOperatorName();
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get sim operator name. exception: " + e.toString());
            return "";
        }
    }

    /**
     * Combines host and port as "host:port", so a host of proxy with port 8080 gives "proxy:8080";
     * with no host the port is ignored and "" is returned, and with no port only the host comes
     * back.
     */
    private static String getProxyInfo(Context context) {
        try {
            String property = System.getProperty("http.proxyHost");
            if (property == null) {
                return "";
            }
            String property2 = System.getProperty("http.proxyPort");
            if (property2 == null) {
                return property;
            }
            return property + ":" + property2;
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get proxy info. exception: " + e.toString());
            return "";
        }
    }

    /**
     * True only when the auto_time setting is exactly 1; a missing setting gives false.
     */
    private static boolean isAutoTime(Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(), "auto_time") == 1;
        } catch (Settings.SettingNotFoundException e) {
            SDKLogger.log(TAG, "fail to get is auto time. exception: " + e.toString());
            return false;
        }
    }

    /**
     * Starts the shared DeviceInfoManager used by the async path for network type and IP location.
     */
    public void start() {
        this.deviceInfoManager.initialize();
    }

    /**
     * Releases the DeviceInfoManager started by start.
     */
    public void stop() {
        this.deviceInfoManager.release();
    }

    /**
     * Queues a timed task that collects device info and delivers it to the callback; the return
     * value is the executor's registration code, -15 for a null config or -1 if building or
     * registering throws.
     */
    protected int getDeviceInfoAsync(final RequestConfig requestConfig, final DeviceInfoCallback deviceInfoCallback) {
        if (requestConfig == null) {
            return -15;
        }
        // This check throws rather than returning a code, and it runs outside the try below, so
        // the exception reaches the caller.
        if (!FlagManager.getInstance().isFlagSet(1024)) {
            throw new UnsupportedOperationException("async device info operation is not allowed.");
        }
        try {
            // The effective timeout is the larger of the request's and the instance's, so 3000 ms
            // becomes 10000 ms while 15000 ms stays 15000 ms.
            int max = Math.max(requestConfig.getTimeoutMillis(), this.timeoutMillis);
            TimedPayload timedPayload = new TimedPayload(false, false, max) {
                @Override
                protected int getType() {
                    return 0;
                }

                @Override
                protected void onEvent(TimedPayload.Result result) {
                    // A code of 0 means createResult produced data; any other code skips the
                    // wrapping below and goes to the error branch.
                    int i2 = result.code;
                    if (i2 == 0) {
                        JSONObject jSONObject = (JSONObject) result.data;
                        JSONObject jSONObject2 = new JSONObject();
                        try {
                            // A null payload on success is still reported as an empty deviceInfo
                            // object, so the callback always receives that key.
                            if (jSONObject != null) {
                                jSONObject2.put(DeviceInfoCollector.getCustomKey(requestConfig, DeviceInfoKeys.deviceInfoKey), jSONObject);
                            } else {
                                SDKLogger.log(DeviceInfoCollector.TAG, "additional device info is null");
                                jSONObject2.put(DeviceInfoCollector.getCustomKey(requestConfig, DeviceInfoKeys.deviceInfoKey), new JSONObject());
                            }
                        } catch (JSONException e) {
                            SDKLogger.log(DeviceInfoCollector.TAG, "fail to put device info async, exception: " + e.toString());
                        }
                        // The callback is called with the success code even if the put above
                        // failed, in which case the object is empty.
                        deviceInfoCallback.onResult(i2, jSONObject2);
                        return;
                    }
                    // On failure the code is logged, reported through AHLOHAClient with the
                    // request label, and an empty object goes to the callback.
                    SDKLogger.log(DeviceInfoCollector.TAG, "fail to get device info async error : " + i2);
                    AHLOHAClient.reportErrorMessage(0, 16, i2, requestConfig.getLabel());
                    deviceInfoCallback.onResult(i2, new JSONObject());
                }

                @Override
                protected TimedPayload.Result createResult() {
                    // Runs the same collection as the synchronous path, then adds networkType and
                    // ipInfo; a null result becomes error code -11 with no data.
                    JSONObject collectDeviceInfo = DeviceInfoCollector.collectDeviceInfo(requestConfig);
                    if (collectDeviceInfo == null) {
                        return new TimedPayload.Result(-11, null);
                    }
                    try {
                        // The literal key matches DeviceInfoKeys.networkTypeKey; a failed put only
                        // drops this field and collection goes on.
                        collectDeviceInfo.put(DeviceInfoCollector.getCustomKey(requestConfig, "networkType"), DeviceInfoCollector.this.deviceInfoManager.getNetworkType());
                    } catch (JSONException unused) {
                    }
                    return new TimedPayload.Result(0, DeviceInfoCollector.this.addIpInfo(requestConfig, collectDeviceInfo));
                }
            };
            // Any nonzero registration code is logged and returned unchanged, so the caller sees
            // the executor's own value.
            int d = this.asyncExecutor.register(timedPayload);
            if (d != 0) {
                SDKLogger.log(TAG, "fail to get device info register async, result: " + d);
            }
            return d;
        } catch (Exception e) {
            SDKLogger.log(TAG, "fail to get device info register async, exception: " + e.toString());
            return -1;
        }
    }
}
