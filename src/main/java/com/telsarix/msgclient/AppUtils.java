/*
 * Static helpers shared by the client: URL-safe Base64 and hex encoding, mapping a numeric code to
 * a ServerRegion, date formatting, package and device lookups, lenient number parsing and
 * fixed-width string splitting. The methods keep no state between calls, and most lookups return a
 * fallback such as KR, 0, -1, null or an empty string instead of throwing.
 */
package com.telsarix.msgclient;

import android.content.Context;
import android.content.pm.PackageManager;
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
    public static byte[] encodeLegacy(byte[] data) {
        // URL_SAFE without NO_WRAP keeps padding and line wrapping, so the bytes may contain
        // newlines.
        return Base64.encode(data, Base64.URL_SAFE);
    }

    @Deprecated
    public static String encodeLegacyString(String text) {
        // Converts with the platform default charset and hands the bytes to decodeLegacy, so the
        // result is trimmed URL-safe Base64 text.
        return decodeLegacy(text.getBytes());
    }

    @Deprecated
    public static String decodeLegacy(byte[] data) {
        // trim drops the trailing newline that the wrapping mode appends.
        return Base64.encodeToString(data, Base64.URL_SAFE).trim();
    }

    public static String base64String(byte[] data) {
        // Not trimmed, so unlike decodeLegacy the text can end with a newline.
        return Base64.encodeToString(data, Base64.URL_SAFE);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 255 maps a signed byte to 0..255, so -1 becomes "ff"; each byte gives
            // two lowercase digits, and an empty array gives an empty string.
            sb.append(String.format("%02x", Integer.valueOf(b & 255)));
        }
        return sb.toString();
    }

    public static ServerRegion parseRegion(String code) {
        if (code == null) {
            return ServerRegion.KR;
        }
        try {
            // Integer division keeps all but the last two digits: "11003" gives 110 and matches
            // JP, and "10012" gives 100 and matches KR; non-numeric input or an unmatched prefix
            // falls back to KR.
            int prefix = Integer.parseInt(code) / 100;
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

    public static String formatNow(String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.KOREA);
        // Formats in GMT, whereas formatDate and formatTimestamp use the device's default time
        // zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static long getVersionCode(@Nullable Context context) {
        if (context == null) {
            return 0L;
        }
        try {
            return PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA));
        } catch (Exception unused) {
            return 0L;
        }
    }

    public static String getDeviceModel(boolean dashed) {
        if (dashed) {
            // With dashed true, "Pixel 7 Pro" becomes "Pixel-7-Pro".
            return Build.MODEL.replace(' ', '-');
        }
        return Build.MODEL;
    }

    @Nullable
    public static String getNetworkOperator(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        // Null comes back when there is no context or no such service.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        return telephonyManager.getNetworkOperator();
    }

    public static int parseIntSafe(String text) {
        try {
            // Empty or whitespace-only text gives 0 and unparsable text gives -1, so a literal
            // "-1" cannot be told apart from a failure.
            if (text.isEmpty() || text.isBlank()) {
                return 0;
            }
            return Integer.parseInt(text);
        } catch (Exception unused) {
            return -1;
        }
    }

    public static long parseLongSafe(String text) {
        try {
            if (text.isEmpty() || text.isBlank()) {
                return 0L;
            }
            return Long.parseLong(text);
        } catch (Exception unused) {
            return -1L;
        }
    }

    public static String formatDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date(millis));
    }

    public static String formatTimestamp(long millis) {
        // Uses the same pattern that queryStatus sends, but with the default locale rather than
        // Korea.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(millis));
    }

    public static String getVersionName(@Nullable Context context) {
        if (context == null) {
            return "";
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Discards its argument and does nothing.
     */
    public static void ignore(@Nullable String message) {
    }

    // Cuts the string into pieces of the given length; the last piece holds the remainder.
    public static String[] split(String text, int size) {
        // A 10-character string with size = 4 gives ceil(2.5) = 3 pieces: 4, 4 and 2 characters.
        int count = (int) Math.ceil((double) text.length() / size);
        String[] pieces = new String[count];
        int start = 0;
        for (int index = 0; index < count - 1; index++) {
            int end = start + size;
            pieces[index] = text.substring(start, end);
            start = end;
        }
        // Empty text gives a count of 0, and this guard then returns an empty array instead of
        // writing to index -1.
        if (count > 0) {
            pieces[count - 1] = text.substring(start);
        }
        return pieces;
    }
}
