package com.telsarix.enginesdk;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's logger: logcat lines under the "MSDK" prefix, and timestamped lines appended to log files.
 */
public final class SDKLogger {

    private static final String PREFIX = "MSDK.";

    private SDKLogger() {
    }

    /** Returns the number of bytes written to logcat. */
    public static int log(String tag, String msg) {
        return Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void debugLog(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void infoLog(String tag, String msg) {
        info(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(PREFIX + tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * Appends "time [tag] msg" to the file at path (append false truncates it first), creating the
     * parent folders. Returns 0, or -1 when the file cannot be written.
     */
    public static synchronized int logToFile(String path, String tag, String msg, boolean append) {
        if (path == null) {
            return -1;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, append)) {
            writer.write(time + " [" + tag + "] " + msg + "\n");
            return 0;
        } catch (IOException e) {
            Log.w(PREFIX + tag, "cannot write log file " + path + ": " + e);
            return -1;
        }
    }

    public static void writeLog(String path, String tag, String msg, boolean append) {
        logToFile(path, tag, msg, append);
    }

    /**
     * Writes the device log to path through "logcat -d -f path".
     */
    public static void saveLogcat(String path) {
        try {
            Process p = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-f", path});
            p.waitFor();
        } catch (IOException e) {
            Log.w(PREFIX + "LOG", "cannot save logcat: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
