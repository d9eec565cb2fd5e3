/*
 * Encrypts package information and sends it as a permission request through the base class. Two
 * random 16-character strings are each encrypted with the embedded public key and also passed,
 * with the payload, to CryptoHelper.Codec.encrypt. A header built from the two encrypted strings
 * and a client ID is joined to the ciphertext, Base64-encoded and sent. requestPermission runs
 * this on a single-thread executor within 60 seconds and turns any failure into -1.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.util.Base64;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

class ThreatPermissionClient extends BaseLogClient {
    private static final String TAG = "ThreatPermissionClient";
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCvo76N8OHVnaLGXNmczdiWfjMiWvyAPyNHe2EVBAdfGJ02MMU5R+5pUd3lFm9y9muGLspG3EPM1fNfnUgwEyIQoR5PufNPxW0gryShhupBq4yGi5vUfHahdvDOtdPEb0c2l7ZPpXKpaB0ABKln9btYvP503mJEPRsa/vfl8pBetQIDAQAB";
    private static final int PERMISSION_TYPE = 4;

    ThreatPermissionClient(Context context) {
        super(context);
    }

    /**
     * Joins the Android ID minus its first two characters with the current millis, e.g. "xx1a2b"
     * at 1700 gives "1a2b_1700". Locale.US keeps the digits ASCII. Returns null when the ID is
     * missing or any exception occurs, such as an ID shorter than two characters.
     */
    private String buildClientId() {
        String clientId = null;
        try {
            String androidId = EngineMetadata.getString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);
            if (androidId == null) {
                return null;
            }

            long currentTime = System.currentTimeMillis();
            clientId = String.format(Locale.US, "%s_%d", androidId.substring(2), currentTime);
        } catch (Exception ex) {

        }

        return clientId;
    }

    private int sendPermissionRequest(final String packageInfo) {
        try {
            String msgAAA = FileUtils.randomString(16);
            String msgBBB = FileUtils.randomString(16);

            byte[] encAAA = encryptWithPublicKey(msgAAA, PUBLIC_KEY);
            byte[] encBBB = encryptWithPublicKey(msgBBB, PUBLIC_KEY);
            byte[] encCCC = CryptoHelper.Codec.encrypt(packageInfo, msgAAA.getBytes(), msgBBB.getBytes());
            String clientId = buildClientId();
            if (clientId == null) {
                return -1;
            }

            byte[] encClientId = buildHeader(encAAA, encBBB, clientId, PERMISSION_TYPE);
            if (encClientId == null) {
                return -1;
            }

            // The request bytes are the header followed directly by the payload ciphertext.
            byte[] totalBytes = new byte[encClientId.length + encCCC.length];
            System.arraycopy(encClientId, 0, totalBytes, 0, encClientId.length);
            System.arraycopy(encCCC, 0, totalBytes, encClientId.length, encCCC.length);
            // NO_WRAP keeps the encoded parameter on one line with no inserted newlines.
            String encodedParam = Base64.encodeToString(totalBytes, Base64.NO_WRAP);

            return sendRequest(encodedParam);
        } catch (Throwable t) {
            SDKLogger.infoLog(TAG, "Threat Permission send request failed");
            return -1;
        }
    }

    int requestPermission(final String packageInfo) {
        int nRet = -1;

        Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() {
                int nRet = -1;
                // A command-history entry with code 45 exists while the request runs.
                CommandHistory.CommandFile crypgen = CommandHistory.createCommand(45, AntiVirusEngine.buildAvPath(context));

                nRet = sendPermissionRequest(packageInfo);

                CommandHistory.deleteCommand(crypgen);
                return nRet;
            }
        };

        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            task = executor.submit(callable);
            // A timeout, an interruption or an exception from the task all land in the catch below
            // as -1.
            nRet = (int) task.get(60000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            nRet = -1;
            e.printStackTrace();
        } finally {
            task = null;
            // shutdownNow interrupts a task still running after the 60-second limit.
            executor.shutdownNow();
        }

        return nRet;
    }
}
