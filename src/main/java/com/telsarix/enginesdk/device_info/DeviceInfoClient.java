/*
 * Posts a JSON string over HTTPS to the device-info server address supplied by MmsvManager and
 * returns the server's decoded reply. The connection trusts only a certificate file stored in the
 * app's files directory. The payload is XORed with a SHA-256-derived key, Base64-encoded and
 * wrapped as a "data" field. The reply's "response" field is then unwrapped by the same steps in
 * reverse. Any failure along the way is reported through AHLOHAClient and turned into a null
 * result.
 */
package com.telsarix.enginesdk.device_info;

import android.content.Context;
import android.util.Base64;

import com.telsarix.enginesdk.AHLOHAClient;
import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.MmsvManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoClient {
    private static final String TAG = "c";

    private static final String KEY_DATA = "data";
    private static final String KEY_RESPONSE = "response";
    private static final String CERT_DIR = "/telsarix/engine/";
    private static final String CERT_ALIAS = "Amazon";
    private static final String CERT_FILE_NAME = "tdscer";
    private String certPath = "";

    DeviceInfoClient(Context context) {
        // Only the path is resolved here, under the engine subfolder of the app's files directory;
        // the file itself is read again on every connection.
        certPath = context.getFilesDir() + CERT_DIR + CERT_FILE_NAME;
    }


    private HttpsURLConnection openConnection2(int timeout, String urlPath) throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) new URL(urlPath).openConnection();
        conn.setUseCaches(false);
        conn.setDoInput(true);
        // Output is enabled because postDeviceInfo writes a request body on this connection.
        conn.setDoOutput(true);
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);

        // Replaces the default trust roots for this connection only, so a server whose chain does
        // not lead to the stored certificate fails the handshake.
        conn.setSSLSocketFactory(buildSslContext().getSocketFactory());
        return conn;
    }

    private String decrypt(String data) throws NoSuchAlgorithmException {
        // Reverses encrypt: Base64-decode first, then XOR with the same key, then turn the bytes
        // back into text.
        byte[] encryptedThenEncoded = Base64.decode(data, Base64.DEFAULT);
        byte[] decryptedEncoded = xor(encryptedThenEncoded);
        // Uses the platform default charset, matching the getBytes() call in encrypt.
        return new String(decryptedEncoded);
    }

    private String encrypt(String data) throws NoSuchAlgorithmException {
        byte[] originalBytes = data.getBytes();
        byte[] encrypted = xor(originalBytes);
        // XOR runs before Base64, which is why decrypt must undo the steps in the opposite order.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    private String parseResponse(String content) throws JSONException, NoSuchAlgorithmException {
        JSONObject data = new JSONObject(content);
        // getString throws JSONException when the reply lacks a "response" key, and postDeviceInfo
        // turns that into a null result.
        String response = data.getString(KEY_RESPONSE);
        return decrypt(response);
    }

    // trusts only the certificate stored in the engine directory
    private SSLContext buildSslContext() {
        FileInputStream fis = null;
        InputStream caInputStream = null;

        try {
            // A missing or unreadable certificate file surfaces as a RuntimeException, which the
            // outer catch in postDeviceInfo reports before returning null.
            fis = new FileInputStream(certPath);
            caInputStream = new BufferedInputStream(fis);
            Certificate ca = CertificateFactory.getInstance("X.509").generateCertificate(caInputStream);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore, so the stored certificate becomes its
            // only trust entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry(CERT_ALIAS, ca);

            TrustManagerFactory inputFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            inputFactory.init(keyStore);

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, inputFactory.getTrustManagers(), null);
            return context;

        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (CertificateException e) {
            throw new RuntimeException(e);
        } catch (KeyStoreException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (KeyManagementException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (caInputStream != null) {
                    caInputStream.close();
                }
            } catch (IOException e) {
                // ignore close failure
            }
        }

    }

    private byte[] deriveKey() throws NoSuchAlgorithmException {
        // key seed placeholder
        byte[] seedBytes = "KEY_SEED_PLACEHOLDER".getBytes();
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // SHA-256 always yields 32 bytes, so xor repeats the key every 32 bytes of input.
        return digest.digest(seedBytes);
    }

    private String buildRequestBody(String json) throws JSONException, NoSuchAlgorithmException {
        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put(KEY_DATA, encrypt(json));
        return jsonRequest.toString();
    }

    /**
     * Applying it twice returns the original bytes, which is why encrypt and decrypt share it; the
     * key is derived again on every call. For example, input byte 40 is XORed with key byte 40 %
     * 32 = 8.
     */
    private byte[] xor(byte[] byteArray) throws NoSuchAlgorithmException {
        byte[] keyBytes = deriveKey();
        byte[] xorBytes = new byte[byteArray.length];

        for (int i = 0; i < byteArray.length; i++) {
            xorBytes[i] = (byte) (byteArray[i] ^ keyBytes[i % keyBytes.length]);
        }

        return xorBytes;
    }

    // @return server response data | null if request failed
    String postDeviceInfo(int timeout, String json) {
        HttpsURLConnection conn = null;

        String url = MmsvManager.getInstance().getDeviceInfoServerAddress();
        try {
            // Opening the connection already loads the certificate, so a certificate problem
            // appears as the outer failure report.
            conn = openConnection2(timeout, url);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("content-type", "application/json");

            String body;
            try {
                body = buildRequestBody(json);
            } catch (Exception e) {
                // Each stage reports with its own message; the outer catch only sees errors from
                // connecting, writing and reading.
                AHLOHAClient.sendExceptionReport(0, 0x10, e, "make device info request data", null);
                return null;
            }

            FileUtils.writeRequestBody(conn, body);

            String response = FileUtils.readResponse(conn);
            String parsedResponse;
            try {
                parsedResponse = parseResponse(response);
            } catch (Exception e) {
                AHLOHAClient.sendExceptionReport(0, 0x10, e, "get device info response data", null);
                return null;
            }

            // return data by parsing json
            return parsedResponse;
        } catch (Exception e) {
            AHLOHAClient.sendExceptionReport(0, 0x10, e, "failed to post device info request", null);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early null returns, so the connection is
                // always released.
                conn.disconnect();
            }
        }
    }

}
