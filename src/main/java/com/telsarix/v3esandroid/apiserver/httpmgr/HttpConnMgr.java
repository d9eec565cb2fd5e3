package com.telsarix.v3esandroid.apiserver.httpmgr;

import android.content.Context;
import android.text.TextUtils;

import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.settingmgr.PreferenceKeys;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends an HttpReqData to the API server whose URL the app stores from remote config. Returns the
 * response body, or null on any local failure (no stored URL, no connection, a status other than
 * 200); the callers turn null into result code 1100.
 */
public class HttpConnMgr {
    private static final int TIMEOUT_MILLIS = 15000;

    public static String requestApiServer(Context context, HttpReqData httpReqData) {
        if (httpReqData == null || httpReqData.apiserverurl == null) {
            return null;
        }
        String serverUrl = new SettingsStore(context).getString(PreferenceKeys.V3ES_API_SERVER_URL, null);
        if (TextUtils.isEmpty(serverUrl)) {
            AppLogger.log("no API server URL");
            return null;
        }
        if (serverUrl.endsWith("/")) {
            serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
        }

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl + httpReqData.apiserverurl.getPath()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setUseCaches(false);
            conn.setRequestMethod(httpReqData.reqmethod);
            if (httpReqData.useragent != null) conn.setRequestProperty("User-Agent", httpReqData.useragent);
            if (httpReqData.contenttype != null) conn.setRequestProperty("Content-Type", httpReqData.contenttype);
            if (httpReqData.cachecontrol != null) conn.setRequestProperty("Cache-Control", httpReqData.cachecontrol);
            if (httpReqData.accept != null) conn.setRequestProperty("Accept", httpReqData.accept);

            if ("POST".equals(httpReqData.reqmethod) && httpReqData.reqjsondata != null) {
                byte[] body = httpReqData.reqjsondata.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }

            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                AppLogger.log("API server status = " + status);
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buf.write(chunk, 0, n);
                }
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            AppLogger.log("API server request failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
