package com.telsarix.enginesdk.store_info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Asks the store-app verdict server about installed packages: POSTs {"ttl", "packages":[...]}
 * to baseUrl and reads back {"package": verdict, ...}. The HTTP status and any failure text go to
 * the SignatureCallback.
 */
class ServerPackageQuery {

    private final Context context;
    private final SignatureCallback callback;

    ServerPackageQuery(Context context, SignatureCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * At most maxSize packages, only those from the included installers when that set is given.
     * With skip set nothing is asked and the map is empty. On failure the map is empty.
     */
    Map<String, Integer> queryPackageVerdicts(String baseUrl, int ttl, int maxSize, boolean skip, Set<String> includedInstallers) {
        Map<String, Integer> verdicts = new HashMap<>();
        if (skip) {
            callback.onMessage("skipped by ratio");
            return verdicts;
        }
        PackageManager pm = context.getPackageManager();
        JSONArray packages = new JSONArray();
        List<PackageInfo> installed = pm.getInstalledPackages(0);
        for (PackageInfo p : installed) {
            if (packages.length() >= maxSize) {
                break;
            }
            if (includedInstallers != null) {
                String installer = pm.getInstallerPackageName(p.packageName);
                if (installer == null || !includedInstallers.contains(installer)) {
                    continue;
                }
            }
            packages.put(p.packageName);
        }
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("ttl", ttl);
            body.put("packages", packages);
            conn = (HttpURLConnection) new URL(baseUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = conn.getResponseCode();
            callback.onResult(status);
            if (status != HttpURLConnection.HTTP_OK) {
                return verdicts;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            JSONObject response = new JSONObject(bytes.toString("UTF-8"));
            JSONArray names = response.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String name = names.getString(i);
                    verdicts.put(name, response.getInt(name));
                }
            }
        } catch (Exception e) {
            callback.onMessage(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return verdicts;
    }
}
