/*
 * Captures model, display, release and SDK level from android.os.Build once, at class load. init
 * then parses the release string into major, minor and patch numbers and reads the Settings.Secure
 * ANDROID_ID. All results sit in package-wide static fields that EngineMetadata reads directly;
 * until init runs they keep their defaults of 0 or null.
 */
package com.telsarix.enginesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

class DeviceBuild
{
    static final int sdkLevel;
    static final String deviceModel;
    static final String osRelease;
    static final String buildDisplay;

    static int osMajor;
    static int osMinor;
    static int osPatch;

    /**
     * Null until init succeeds. The value is always stored with a "0x" prefix: "a1b2" becomes
     * "0xa1b2", and a value that already starts with "0x" is kept as is.
     */
    static String androidId = null;
    static String launchKey = null;
    /**
     * Set to sdkLevel only when the major part of osRelease cannot be parsed; otherwise it stays
     * 0.
     */
    static int failedSdkLevel = 0;

    static
    {
        sdkLevel = Build.VERSION.SDK_INT;
        buildDisplay = Build.DISPLAY;
        osRelease = Build.VERSION.RELEASE;
        deviceModel = Build.MODEL;
    }

    @SuppressLint("HardwareIds")
    static boolean init(@androidx.annotation.NonNull Context context, @androidx.annotation.NonNull String launchKey)
    {
        // Version parsing runs first, so a failed parse returns false before launchKey and
        // androidId are set.
        if (!parseOsVersion())
            return false;

        DeviceBuild.launchKey = launchKey;

        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (android_id == null)
            return false;

        if (android_id.startsWith("0x"))
            androidId = android_id;
        else
            androidId = "0x" + android_id;

        return true;
    }

    /**
     * Walks osRelease by dot positions: "11" gives 11.0.0, "5.1" gives 5.1.0 and "4.4.2" gives
     * 4.4.2. A bad minor or patch part zeroes only that part and the ones after it, keeps major
     * and returns false, so "7.x" gives 7.0.0 and false. Only a bad major part records
     * failedSdkLevel.
     */
    private static boolean parseOsVersion()
    {
        try
        {
            int dotPos = DeviceBuild.osRelease.indexOf('.');

            if (dotPos < 0)
            {
                osMajor = Integer.parseInt(DeviceBuild.osRelease);
                osMinor = 0;
                osPatch = 0;
            }
            else
            {
                osMajor = Integer.parseInt(DeviceBuild.osRelease.substring(0, dotPos));
                int prev_dotPos = dotPos + 1;

                try
                {
                    dotPos = DeviceBuild.osRelease.indexOf('.', prev_dotPos);

                    if (dotPos < 0)
                    {
                        osMinor = Integer.parseInt(DeviceBuild.osRelease.substring(prev_dotPos));
                        osPatch = 0;
                    }
                    else
                    {
                        osMinor = Integer.parseInt(DeviceBuild.osRelease.substring(prev_dotPos, dotPos));
                        dotPos++;

                        try
                        {
                            osPatch = Integer.parseInt(DeviceBuild.osRelease.substring(dotPos));
                        }
                        catch (Throwable ignored)
                        {
                            osPatch = 0;
                            return false;
                        }
                    }
                }
                catch (Throwable ignored)
                {
                    osMinor = 0;
                    osPatch = 0;
                    return false;
                }
            }
        }
        catch (Throwable ignored)
        {
            osMajor = 0;
            osMinor = 0;
            osPatch = 0;
            DeviceBuild.failedSdkLevel = DeviceBuild.sdkLevel;
            return false;
        }

        return true;
    }
}
