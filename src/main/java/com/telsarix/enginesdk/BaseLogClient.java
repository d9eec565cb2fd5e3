package com.telsarix.enginesdk;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.Future;

import javax.crypto.Cipher;

/**
 * Common part of the log upload clients (crash logs, logs, threat-permission reports): the session
 * key and IV wrapped with the server's RSA public key, the packet header, and the POST of the
 * Base64 packet to the log server named by log_server_address in mmsv.ini.
 */
abstract class BaseLogClient {

    private static final String TAG = "LogClient";
    private static final int TIMEOUT_MS = 30000;

    protected final Context context;
    protected Future task;
    protected Future pendingTask;

    BaseLogClient(Context context) {
        this.context = context;
    }

    /** RSA (PKCS#1) encryption of text with the Base64 X.509 public key. */
    protected byte[] encryptWithPublicKey(String text, String publicKey) throws Exception {
        byte[] der = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Header: type, then the wrapped key, the wrapped IV and the name, each preceded by its length
     * (4-byte big-endian integers). Null when an argument is missing.
     */
    protected byte[] buildHeader(byte[] encKey, byte[] encIv, String name, int type) {
        if (encKey == null || encIv == null || name == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            out.writeInt(type);
            out.writeInt(encKey.length);
            out.write(encKey);
            out.writeInt(encIv.length);
            out.write(encIv);
            out.writeInt(nameBytes.length);
            out.write(nameBytes);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    protected byte[] buildPayload(byte[] encKey, byte[] encIv, String name, int type) {
        return buildHeader(encKey, encIv, name, type);
    }

    /**
     * POSTs the encoded packet. Returns 0 on HTTP 200, the status otherwise, and -1 when no server
     * is configured or the request fails.
     */
    protected int sendRequest(String encoded) {
        MmsvManager mmsv = MmsvManager.getInstance();
        String address = mmsv == null ? null : mmsv.getLogServerAddress();
        if (address == null) {
            SDKLogger.log(TAG, "no log server configured");
            return -1;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(encoded.getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = conn.getResponseCode();
            return code == HttpURLConnection.HTTP_OK ? 0 : code;
        } catch (IOException e) {
            SDKLogger.log(TAG, "log upload failed: " + e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    protected int postEncoded(String encoded) {
        return sendRequest(encoded);
    }
}
