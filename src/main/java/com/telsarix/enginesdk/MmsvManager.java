package com.telsarix.enginesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.telsarix.enginesdk.secureview.DeviceFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * Reader of the engine configuration file mmsv.ini (files/telsarix/engine/mmsv.ini, "key=value"
 * lines; "[section]" lines are ignored). The SDK loads it once at start (initialize) and again after
 * an update (reload). Missing keys give the defaults below. The shared copy (loadShared) is the
 * in-live-test configuration another app shared with this one (mmsv_shared.ini).
 */
public class MmsvManager {

    static final String INI_NAME = "mmsv.ini";
    static final String SHARED_INI_NAME = "mmsv_shared.ini";
    private static final String SHARED_PREFS = "MmsvShared";

    private static volatile MmsvManager instance;

    private final String path;
    private Properties props = new Properties();

    private MmsvManager(String path) {
        this.path = path;
        load();
    }

    /** Loads mmsv.ini of the context's engine folder; the instance is then given by getInstance. */
    static synchronized MmsvManager initialize(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + EngineBase.ENGINE_PATH + INI_NAME;
        if (instance == null || !instance.path.equals(path)) {
            instance = new MmsvManager(path);
        }
        return instance;
    }

    /** The loaded configuration, or null before initialize. */
    public static MmsvManager getInstance() {
        return instance;
    }

    /** The shared in-live-test copy, or null when none was shared. */
    public static MmsvManager loadShared(Context context) {
        File f = new File(context.getFilesDir().getAbsolutePath() + EngineBase.ENGINE_PATH + SHARED_INI_NAME);
        if (!f.exists()) {
            return null;
        }
        return new MmsvManager(f.getAbsolutePath());
    }

    private synchronized void load() {
        Properties p = new Properties();
        File f = new File(path);
        if (f.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(f);
                p.load(in);
            } catch (IOException e) {
                SDKLogger.log("MMSV", "cannot read " + path + ": " + e);
            } finally {
                FileUtils.closeQuietly(in);
            }
        }
        props = p;
    }

    /** Reads the file again; returns 0. */
    public int reload() {
        load();
        return 0;
    }

    public void release() {
        props = new Properties();
    }

    /** Deletes the shared copy. */
    public void unshareIni(Context context) {
        new File(context.getFilesDir().getAbsolutePath() + EngineBase.ENGINE_PATH + SHARED_INI_NAME).delete();
    }

    private synchronized String str(String key) {
        String v = props.getProperty(key);
        return v == null ? null : v.trim();
    }

    private int num(String key, int def) {
        String v = str(key);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private boolean flag(String key) {
        return num(key, 0) == 1;
    }

    public String getAtscPolicyAddress() {
        return str("atsc_policy_address");
    }

    /** Where log uploads are posted (BaseLogClient). */
    public String getLogServerAddress() {
        return str("log_server_address");
    }

    /** Where the public IP and location are asked (PublicIpInfoFetcher). */
    public String getIpInfoAddress() {
        return str("ip_info_address");
    }

    /** host:port of the SMTP server report mails go through (SDKManager). */
    public String getSmtpServer() {
        return str("smtp_server");
    }

    /** Where SDKManager.sendReport mails reports. */
    public String getReportRecipient() {
        return str("report_recipient");
    }

    public String getDeviceInfoServerAddress() {
        return str("device_info_address");
    }

    public boolean isDeviceInfoActivated() {
        return flag("device_info_activation");
    }

    public String getStoreAppScanBaseUrl() {
        return str("store_app_scan_url");
    }

    public int getCacheTtl() {
        return num("store_app_scan_cache_ttl", 0);
    }

    public int getMaxSize() {
        return num("store_app_scan_max_size", 0);
    }

    public Set<String> getIncludedInstallers() {
        Set<String> set = new HashSet<>();
        String v = str("store_app_scan_installers");
        if (v != null) {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) {
                    set.add(s.trim());
                }
            }
        }
        return set;
    }

    /** True when a random draw in 0..999 falls below store_app_scan_ratio. */
    public boolean isStoreAppScanRatioAllowed() {
        return new java.util.Random().nextInt(1000) < num("store_app_scan_ratio", 0);
    }

    public boolean isStoreScanEnabled() {
        return flag("store_scan");
    }

    public boolean isScanEnabled() {
        return flag("scan");
    }

    public boolean isPreventionOn() {
        return flag("prevention");
    }

    public String getAggressiveWhiteTag() {
        return str("aggressive_white_tag");
    }

    public int getLogActivation() {
        return num("log_activation", 0);
    }

    public int getAvOperationFlag() {
        return num("av_operation_flag", 0);
    }

    public int getFileUploadActivation() {
        return num("file_upload_activation", 0);
    }

    public int getSendUnidentifiedFlag() {
        return num("send_unidentified", 0);
    }

    public boolean isThreatPermissionDetect() {
        return flag("threat_permission_detect");
    }

    public boolean isThreatPermissionReport() {
        return flag("threat_permission_report");
    }

    /** min_sdk_<engine>_<build>, else min_sdk_<engine>, else 0 (no lower limit). */
    public int getMinSdk(int engine, int build) {
        return num("min_sdk_" + engine + "_" + build, num("min_sdk_" + engine, 0));
    }

    /** max_sdk_<engine>_<build>, else max_sdk_<engine>, else no upper limit. */
    public int getMaxSdk(int engine, int build) {
        return num("max_sdk_" + engine + "_" + build, num("max_sdk_" + engine, Integer.MAX_VALUE));
    }

    public int getLatestEngineBuild(int engine) {
        return num("latest_build_" + engine, 0);
    }

    public int getCheckConfig() {
        return num("check_config", 0);
    }

    public Set<DeviceFilter> getSecureViewFilters() {
        return new HashSet<>();
    }

    public String getAuthPolicy() {
        return str("auth_policy");
    }

    /** A policy is valid when it is absent or one of "none", "base", "addon". */
    public boolean isAuthPolicyValid(String policy) {
        if (policy == null) {
            throw new IllegalArgumentException("no auth policy");
        }
        return policy.equals("none") || policy.equals("base") || policy.equals("addon");
    }

    public boolean isCrashLogEnabled() {
        return flag("crash_log");
    }

    public boolean isMassDataEnabled() {
        return flag("mass_data");
    }

    public String getEarlyAdopterExpiration() {
        return str("early_adopter_expiration");
    }

    public int getEarlyAdopterPercentage() {
        return num("early_adopter_percentage", 0);
    }

    public String getInHouseExpiration() {
        return str("in_house_expiration");
    }

    public int getInHouseTarget() {
        return num("in_house_target", 0);
    }

    public String getInLiveTestExpiration() {
        return str("in_live_test_expiration");
    }

    public int getInLiveTestType() {
        return num("in_live_test_type", 0);
    }

    public int getInLiveTestVersion() {
        return num("in_live_test_version", 0);
    }

    /** external_version_<name>=<version> entries. */
    public synchronized HashMap<String, Integer> getExternalVersions() {
        HashMap<String, Integer> map = new HashMap<>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("external_version_")) {
                try {
                    map.put(key.substring("external_version_".length()), Integer.parseInt(props.getProperty(key).trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return map;
    }

    public boolean isInternalApp() {
        return flag("internal_app");
    }

    /** True when date (yyyyMMdd) is before today, or cannot be read. */
    public boolean isDateExpired(String date) {
        if (date == null) {
            return true;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Date d = format.parse(date.trim());
            return d.before(format.parse(format.format(new Date())));
        } catch (ParseException e) {
            return true;
        }
    }

    public void saveShared(Context context, boolean expired, String expiration, int target) {
        SharedPreferences.Editor e = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        e.putBoolean("expired", expired).putString("expiration", expiration).putInt("target", target).apply();
    }

    public String getSharedExpiration(Context context) {
        return context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString("expiration", null);
    }

    public int getSharedTarget(Context context) {
        return context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getInt("target", 0);
    }
}
