/*
 * Serves the SDK's metadata as int or String values, looked up by the ordinal of MetadataId. init
 * fills the fields once: it passes the context and launch key to DeviceBuild, copies the Android
 * id, parses the engine version string from SDKManager and reads this app's package info. getInt
 * and getString then return either these fields or DeviceBuild's statics. Before init, int lookups
 * of engine, product and app values return -17 and String lookups return null, while the OS values
 * read 0.
 */
package com.telsarix.enginesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EngineMetadata
{
    /**
     * The ordinals are the ids accepted by getInt(int) and getString(int), so inserting or
     * reordering constants changes which value each number returns.
     */
    public enum MetadataId
    {
        METADATA_ID_OS_MAJOR,   // OS Major 버전
        METADATA_ID_OS_MINOR,   // OS Minor 버전
        METADATA_ID_OS_PATCH,   // OS Patch 버전
        METADATA_ID_OS_BUILD,   // OS Build 버전
        METADATA_ID_ENGINE_MAJOR,
        METADATA_ID_ENGINE_MINOR,
        METADATA_ID_ENGINE_PATCH,
        METADATA_ID_ENGINE_BUILD,
        METADATA_ID_PRODUCT_ID,
        METADATA_ID_APP_PACKAGE_NAME,       // App Package Name
        METADATA_ID_APP_VERSION_CODE,       // App Version Code
        METADATA_ID_ANDROID_ID,            // Android Id
        METADATA_ID_DEVICE_NAME,            // Device Name (Model Name)

        METADATA_ID_APP_VERSION_NAME,  // App Version Name
        METADATA_ID_MAX
    }

    private final static int INVALID_VALUE = -17;

    /**
     * Cached once because values() returns a new array on every call; its length bounds the valid
     * ids.
     */
    private final static MetadataId[] METADATA_IDS = MetadataId.values();

    private static boolean initialized = false;

    private static String appPackageName = null;
    private static int appVersionCode = INVALID_VALUE;
    private static String appVersionName = null;
    private static final String VERSION_PATTERN = "(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+) \\(Build \\d+\\)";

    private static int engineMajor = INVALID_VALUE;
    private static int engineMinor = INVALID_VALUE;
    private static int enginePatch = INVALID_VALUE;
    private static int engineBuild = INVALID_VALUE;

    private static int productId = INVALID_VALUE;

    private static String androidId = null;

    @NumericConstants.Index(index=117)
    static public int getInt(int id)
    {
        // Ids past the last constant return -18. METADATA_ID_MAX itself is in range and reaches
        // the default case.
        if (METADATA_IDS.length <= id)
            return -18;

        int result = INVALID_VALUE;

        switch (METADATA_IDS[id])
        {
            case METADATA_ID_OS_MAJOR:
                result = DeviceBuild.osMajor;
                break;

            case METADATA_ID_OS_MINOR:
                result = DeviceBuild.osMinor;
                break;

            case METADATA_ID_OS_PATCH:
                result = DeviceBuild.osPatch;
                break;

            // Reports DeviceBuild.failedSdkLevel, which stays 0 unless the major OS version failed
            // to parse.
            case METADATA_ID_OS_BUILD:
                result = DeviceBuild.failedSdkLevel;
                break;

            case METADATA_ID_ENGINE_MAJOR:
                result = engineMajor;
                break;

            case METADATA_ID_ENGINE_MINOR:
                result = engineMinor;
                break;

            case METADATA_ID_ENGINE_PATCH:
                result = enginePatch;
                break;

            case METADATA_ID_ENGINE_BUILD:
                result = engineBuild;
                break;

            case METADATA_ID_PRODUCT_ID:
                result = productId;
                break;

            case METADATA_ID_APP_VERSION_CODE:
                result = appVersionCode;
                break;

            // String-valued ids and METADATA_ID_MAX return -15, which keeps them apart from -17
            // for a value that was not set.
            default:
                result = -15;
                break;
        }

        return result;
    }

    static public int getInt(MetadataId metadataId)
    {
        return getInt(metadataId.ordinal());
    }

    @NumericConstants.Index(index=118)
    static public String getString(int id)
    {
        // Uses the same bounds rule as getInt, but out-of-range and non-string ids both return
        // null.
        if (METADATA_IDS.length <= id)
            return null;

        String result = null;

        switch (METADATA_IDS[id])
        {
            case METADATA_ID_APP_PACKAGE_NAME:
                result = appPackageName;
                break;
            case METADATA_ID_ANDROID_ID:
                result = androidId;
                break;

            case METADATA_ID_DEVICE_NAME:
                result = DeviceBuild.deviceModel;
                break;

            case METADATA_ID_APP_VERSION_NAME:
                result = appVersionName;
                break;
            default:
                break;
        }

        return result;
    }

    static public String getString(MetadataId stringId)
    {
        return getString(stringId.ordinal());
    }

    /**
     * Arguments are checked before the initialized flag, so a bad call throws even after setup;
     * productId 0 is accepted. The flag is set only after every step, so if a step throws, the
     * next call runs all steps again. The boolean from DeviceBuild.init is not used; initAndroidId
     * reads the id itself when DeviceBuild left it null.
     */
    static synchronized void init(@androidx.annotation.NonNull Context context, @androidx.annotation.NonNull String launchKey, int productId)
    {
        if (context == null || launchKey == null || productId < 0)
            throw new IllegalArgumentException("Invalid Argument(s).");

        if (initialized)
            return;

        DeviceBuild.init(context, launchKey);

        initAndroidId(context);

        initEngineVersion();

        initAppInfo(context);

        EngineMetadata.productId = productId;

        initialized = true;
    }

    @SuppressLint("HardwareIds")
    private static void initAndroidId(Context context)
    {
        // Reuses the id that DeviceBuild already prefixed. Otherwise it applies the same "0x" rule
        // to a fresh read, and a null from Settings stays null.
        String android_id = DeviceBuild.androidId;

        if (android_id != null)
        {
            androidId = android_id;
            return;
        }

        android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (android_id == null)
        {
            androidId = null;
        }
        else if (android_id.startsWith("0x"))
        {
            androidId = android_id;
        }
        else
        {
            androidId = "0x" + android_id;
        }
    }

    private static void initAppInfo(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            appPackageName = context.getPackageName();

            appVersionCode = packageInfo.versionCode;
            // A missing versionName is stored as the four-letter text "null", so after a
            // successful read getString never returns null for this id.
            appVersionName = packageInfo.versionName != null ? packageInfo.versionName : "null";
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Only the package name and version code are reset here; appVersionName keeps whatever
            // it held before.
            e.printStackTrace();

            appPackageName = null;
            appVersionCode = INVALID_VALUE;
        }
    }

    /**
     * 엔진 버전 정보를 파싱하여 저장하는 메소드
     * 엔진 버전 형식은 "4.0.33.0 (Build 12345)"입니다.
     * 엔진 버전 문자열이 예상과 다를 경우 INVALID_VALUE 상수로 초기화 합니다.
     */
    private static void initEngineVersion()
    {
        String engine_version = SDKManager.getEngineVersion();

        // 정규식 패턴 작성
        Pattern pattern = Pattern.compile(VERSION_PATTERN);

        // 입력된 버전 문자열에서 패턴 매칭 수행
        Matcher matcher = pattern.matcher(engine_version);

        if (matcher.matches())
        {
            engineMajor = Integer.parseInt(matcher.group(1));
            engineMinor = Integer.parseInt(matcher.group(2));
            enginePatch = Integer.parseInt(matcher.group(3));
            engineBuild = Integer.parseInt(matcher.group(4));
        }
        else
        {
            engineMajor = INVALID_VALUE;
            engineMinor = INVALID_VALUE;
            enginePatch = INVALID_VALUE;
            engineBuild = INVALID_VALUE;
        }
    }
}
