package com.telsarix.msgclient;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;
import androidx.core.content.pm.PackageInfoCompat;

import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {
    @Deprecated
    public static byte[] encodeLegacy(byte[] bArr) {
        return Base64.encode(bArr, Base64.URL_SAFE);
    }

    @Deprecated
    public static String encodeLegacyString(String str) {
        return decodeLegacy(str.getBytes());
    }

    @Deprecated
    public static String decodeLegacy(byte[] bArr) {
        return Base64.encodeToString(bArr, Base64.URL_SAFE).trim();
    }

    public static String base64String(byte[] bArr) {
        return Base64.encodeToString(bArr, Base64.URL_SAFE);
    }

    /**
     * Each byte gives exactly two lowercase digits, so the result is twice as long as the input.
     */
    public static String toHex(byte[] bArr) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bArr) {
            // Masking with 255 stops sign extension, so byte -1 prints as "ff", not "ffffffff".
            sb.append(String.format("%02x", Integer.valueOf(b & 255)));
        }
        return sb.toString();
    }

    /**
     * Integer division drops the last two digits: "11005" gives 110, which is JP. Null,
     * non-numeric or unmatched input gives KR.
     */
    public static ServerRegion parseRegion(String str) {
        if (str == null) {
            return ServerRegion.KR;
        }
        try {
            int prefix = Integer.parseInt(str) / 100;
            for (ServerRegion serverRegion : ServerRegion.values()) {
                if (prefix == serverRegion.getPrefix()) {
                    return serverRegion;
                }
            }
            return ServerRegion.KR;
        } catch (Exception unused) {
            return ServerRegion.KR;
        }
    }

    /**
     * This always formats in GMT, unlike formatTimestamp, which uses the device zone.
     */
    public static String formatNow(String str) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(str, Locale.KOREA);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static long getVersionCode(@Nullable Context context) {
        if (context == null) {
            return 0L;
        }
        try {
            return PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 128));
        } catch (Exception unused) {
            return 0L;
        }
    }

    public static String getDeviceModel(boolean z) {
        if (z) {
            // With z true, "Pixel 7 Pro" becomes "Pixel-7-Pro".
            return Build.MODEL.replace(' ', '-');
        }
        return Build.MODEL;
    }

    @Nullable
    public static String getNetworkOperator(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        // "phone" is the telephony service name. Null comes back when there is no context or no
        // such service.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        if (telephonyManager == null) {
            return null;
        }
        return telephonyManager.getNetworkOperator();
    }

    /**
     * Blank input gives 0 and unparseable or null input gives -1, so a real "-1" looks the same as
     * a failure.
     */
    public static int parseIntSafe(String str) {
        try {
            if (str.isEmpty() || str.isBlank()) {
                return 0;
            }
            return Integer.parseInt(str);
        } catch (Exception unused) {
            return -1;
        }
    }

    /**
     * Same rule as parseIntSafe: blank gives 0, and unparseable or null input gives -1.
     */
    public static long parseLongSafe(String str) {
        try {
            if (str.isEmpty() || str.isBlank()) {
                return 0L;
            }
            return Long.parseLong(str);
        } catch (Exception unused) {
            return -1L;
        }
    }

    public static String formatDate(String str, long j) {
        return new SimpleDateFormat(str, Locale.KOREA).format(new Date(j));
    }

    /**
     * Uses the default locale and zone, unlike formatDate and formatNow.
     */
    public static String formatTimestamp(long j) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(j));
    }

    public static String getVersionName(@Nullable Context context) {
        if (context == null) {
            return "";
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
        } catch (Exception unused) {
            return "";
        }
    }

    public static void ignore(@Nullable String str) {
    }

    // Cuts the string into pieces of the given length; the last piece holds the remainder.
    public static String[] split(String str, int i) {
        // A 10-character string with i = 4 gives ceil(2.5) = 3 pieces: 4, 4 and 2 characters.
        int count = (int) Math.ceil((double) str.length() / i);
        String[] strArr = new String[count];
        int i2 = 0;
        for (int i3 = 0; i3 < count - 1; i3++) {
            int i4 = i2 + i;
            strArr[i3] = str.substring(i2, i4);
            i2 = i4;
        }
        if (count > 0) {
            strArr[count - 1] = str.substring(i2);
        }
        return strArr;
    }
}
