package com.telsarix.enginesdk;

import android.content.Context;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;

/**
 * File, stream, string, network and storage helpers shared by the engines.
 */
public final class FileUtils {

    private static final String ALPHANUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Network types; -1 (no network) is EngineUpdater.noNetworkState. */
    static final int NETWORK_NONE = -1;
    static final int NETWORK_MOBILE = 1;
    static final int NETWORK_WIFI = 2;
    static final int NETWORK_ROAMING = 3;

    private FileUtils() {
    }

    /** A random alphanumeric string of the given length (keys, IVs, probe values). */
    public static String randomString(int length) {
        StringBuilder b = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            b.append(ALPHANUM.charAt(RANDOM.nextInt(ALPHANUM.length())));
        }
        return b.toString();
    }

    /** A new String object of the given length, distinct from every other (probe value). */
    public static String getString(int length) {
        return new String(randomString(length).toCharArray());
    }

    /** Same as getString: a fresh, distinct test value. */
    public static String getTestString(int length) {
        return getString(length);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmptyPath(String path) {
        return path == null || path.trim().length() == 0;
    }

    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** False when either side is null. */
    public static boolean safeEquals(String a, String b) {
        return a != null && a.equals(b);
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies the asset assetPath to destPath and sets its modification time to mtime (when
     * positive). Returns 0, or -1 on failure. A null context or path throws IllegalArgumentException.
     */
    public static int copyAsset(Context context, String assetPath, String destPath, long mtime) {
        if (context == null || isEmpty(assetPath) || isEmpty(destPath)) {
            throw new IllegalArgumentException("Invalid argument to copy " + assetPath);
        }
        AssetManager assets = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(destPath);
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = assets.open(assetPath);
            out = new FileOutputStream(dest);
            if (!copyStream(in, out)) {
                return -1;
            }
            closeQuietly(out);
            out = null;
            if (mtime > 0) {
                dest.setLastModified(mtime);
            }
            return 0;
        } catch (IOException e) {
            SDKLogger.log("FU", "copy failed " + assetPath + ": " + e);
            return -1;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean copyStream(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * Saves the body of an opened connection to path. Returns 0, the HTTP status when it is not
     * 200, or -1 on an I/O failure.
     */
    public static int download(HttpsURLConnection connection, String path) {
        InputStream in = null;
        OutputStream out = null;
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return code;
            }
            File dest = new File(path);
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = connection.getInputStream();
            out = new FileOutputStream(dest);
            return copyStream(in, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void writeRequestBody(HttpsURLConnection connection, String body) throws IOException {
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } finally {
            closeQuietly(out);
        }
    }

    /** The response body as text, or null when the status is not 200. */
    public static String readResponse(HttpsURLConnection connection) throws IOException {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        try {
            StringBuilder b = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                b.append(line);
            }
            return b.toString();
        } finally {
            closeQuietly(reader);
        }
    }

    /** The length as 4 big-endian bytes. */
    public static byte[] encodeLength(int length) {
        return new byte[]{(byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length};
    }

    /** The first len hex digits of the MD5 of id, or null for a null id. */
    public static String encodeId(String id, int len) {
        if (id == null) {
            return null;
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x));
            }
            return b.substring(0, Math.min(len, b.length()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String[] getCpuAbis(Context context) {
        return Build.SUPPORTED_ABIS;
    }

    public static long getInternalFreeSize() {
        StatFs s = new StatFs(Environment.getDataDirectory().getPath());
        return s.getAvailableBytes();
    }

    public static long getInternalTotalSize() {
        StatFs s = new StatFs(Environment.getDataDirectory().getPath());
        return s.getTotalBytes();
    }

    public static long getExternalFreeSize() {
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static long getExternalTotalSize() {
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * -1 without a connection, 2 on Wi-Fi or Ethernet, 3 on a roaming mobile network, 1 on
     * another mobile network.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NETWORK_NONE;
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps == null) {
            return NETWORK_NONE;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NETWORK_WIFI;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING) ? NETWORK_MOBILE : NETWORK_ROAMING;
        }
        return NETWORK_MOBILE;
    }

    /** The engine's network option is the current network type. */
    public static int getOptionFlag(Context context) {
        return getNetworkType(context);
    }

    /** 1 when the threat-permission detection of mmsv.ini is on, else 0. */
    public static int getThreatPermissionMode(Context context) {
        try {
            return MmsvManager.getInstance().isThreatPermissionDetect() ? 1 : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public static boolean hasUriPermission(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        for (UriPermission p : context.getContentResolver().getPersistedUriPermissions()) {
            if (uri.equals(p.getUri()) && p.isReadPermission()) {
                return true;
            }
        }
        return false;
    }

    /** True when the app may not read external storage. */
    public static boolean isStorageDenied(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return !Environment.isExternalStorageManager()
                    && context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        }
        return context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isDeviceIdle(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isDeviceIdleMode();
    }
}
