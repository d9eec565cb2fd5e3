package com.telsarix.enginesdk.device_info;

import android.content.Context;

import com.telsarix.enginesdk.MmsvManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the IP information server (ip_info_address in mmsv.ini) for the device's public IP and
 * location: a GET answered by {"ip", "city", "country", "subdivision"}.
 */
class PublicIpInfoFetcher {

    private final Context context;

    PublicIpInfoFetcher(Context context) {
        this.context = context;
    }

    /** The location, or null when no server is configured or the request fails. */
    IpLocation fetchPublicIp(int timeoutMillis, String label) {
        MmsvManager mmsv = MmsvManager.getInstance();
        String address = mmsv == null ? null : mmsv.getIpInfoAddress();
        if (address == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            if (label != null) {
                conn.setRequestProperty("X-Request-Label", label);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            JSONObject o = new JSONObject(bytes.toString("UTF-8"));
            return new IpLocation(o.optString("ip", null), o.optString("city", null),
                    o.optString("country", null), o.optString("subdivision", null));
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
