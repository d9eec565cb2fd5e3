package com.telsarix.v3esandroid.main;

import android.util.Log;

/**
 * The app's logger: static calls that write to the Android log under the app's tag, or under the
 * tag a caller gives. A null message is written as "null". The app.log loggers (LogHub,
 * NoTypeLogger) serve the URL detection SDK through its Logger and categories; this one carries
 * the app's own tagged log lines.
 */
public final class AppLogger {
    public static final String TAG = "V3ES";

    private AppLogger() {
    }

    private static String text(String msg) {
        return String.valueOf(msg);
    }

    public static void log(String msg) {
        Log.d(TAG, text(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, text(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void trace(String msg) {
        Log.v(TAG, text(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, text(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, text(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, text(msg));
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, text(msg), throwable);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        error(tag, msg, throwable);
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void logMessage(String msg) {
        log(msg);
    }

    public static void logTagged(String tag, String msg) {
        log(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }
}
