/*
 * Asks another app's package, by broadcast, whether its remote service is running, and turns the
 * reply into an integer result code. checkRemoteService first reads that package's version code
 * and sends the request only when the version is in the accepted range; otherwise it returns a
 * version-mismatch or not-installed code. The reply is handled on a private HandlerThread. There
 * the receiver decrypts the status with the caller's RSA public key, parses it as JSON, stores the
 * code in a StatusResult and opens a ConditionVariable that the calling thread waits on.
 */
package com.telsarix.enginesdk.remotecheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteStatusChecker {
    private final String codeKey = "code";
    private final int excludedVersion = 701085;
    private final int minVersion = 701079;
    private final String packageName = "com.rsupport.mobile.agent";
    private final String requestAction = "com.rsupport.mobile.agent.request.REMOTE_SERVICE_RUNNING";
    private final String responseAction = "com.rsupport.mobile.agent.response.REMOTE_SERVICE_RUNNING";
    private final int resultError = 9003;
    private final int resultNotInstalled = 9004;
    private final int resultRunning = 9001;
    private final int resultStopped = 9002;
    private final int resultTimeout = 9006;
    private final int resultVersionMismatch = 9005;
    private final String statusExtraKey = "extra_value_remote_status";
    private final String statusValue = "rsupport_remote_status";
    private final int statusVersion = 1;
    private final String statusVersionExtraKey = "extra_value_remote_status_version";
    private final String timeKey = "time";
    private final int unknownVersion = -1;

    public RemoteStatusChecker() {
    }

    /**
     * A reply counts only if it carries the status extra and declares status version 1; a missing
     * version extra reads as 0 and is rejected.
     */
    private boolean hasValidStatus(Intent intent) {
        return intent.hasExtra("extra_value_remote_status") && 1 == intent.getIntExtra("extra_value_remote_status_version", 0);
    }

    /**
     * Mode 2 is Cipher.DECRYPT_MODE and Base64 flag 2 is NO_WRAP. Any failure in key parsing,
     * decoding or decryption gives null, which the receiver treats as no usable status.
     */
    private String decryptStatus(String encrypted, String publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(2, parsePublicKey(publicKey));
            return new String(cipher.doFinal(Base64.decode(encrypted, 2)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Joins the key text with its line breaks dropped, decodes it as Base64 with default flags and
     * reads it as an X.509-encoded RSA public key.
     */
    private PublicKey parsePublicKey(String publicKeyStr) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        StringBuilder keyString = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new StringReader(publicKeyStr));
        while (true) {
            String line = bufferedReader.readLine();
            if (line == null) {
                return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(keyString.toString().replace("\\s", ""), 0)));
            }
            keyString.append(line);
        }
    }

    /**
     * Any lookup failure, including an absent package, returns -1, which checkRemoteService
     * reports as 9004.
     */
    private long getAgentVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                PackageInfo packageInfo = packageManager.getPackageInfo("com.rsupport.mobile.agent", PackageManager.PackageInfoFlags.of(0L));
                return Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : (long) packageInfo.versionCode;
            }
            PackageInfo packageInfo2 = packageManager.getPackageInfo("com.rsupport.mobile.agent", 0);
            return Build.VERSION.SDK_INT >= 28 ? packageInfo2.getLongVersionCode() : (long) packageInfo2.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Callbacks run on the handler's thread, not the main thread. From API 33, flag 2 is
     * Context.RECEIVER_EXPORTED, which lets a broadcast from another app reach the receiver.
     */
    private void registerStatusReceiver(Context context, BroadcastReceiver receiver, Handler handler) {
        IntentFilter intentFilter = new IntentFilter("com.rsupport.mobile.agent.response.REMOTE_SERVICE_RUNNING");
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, intentFilter, null, handler, 2);
        } else {
            context.registerReceiver(receiver, intentFilter, null, handler);
        }
    }

    private void sendStatusRequest(Context context) {
        Intent statusIntent = new Intent("com.rsupport.mobile.agent.request.REMOTE_SERVICE_RUNNING");
        statusIntent.putExtra("extra_value_remote_status", "rsupport_remote_status");
        statusIntent.setPackage("com.rsupport.mobile.agent");
        context.sendBroadcast(statusIntent);
    }

    private void unregisterStatusReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /**
     * Blocks the caller for up to timeoutMs while the receiver runs on a separate thread, so the
     * two do not wait on each other. Returns the reply's code or a fixed code: 9006 on timeout or
     * a stale reply, 9004 or 9005 from the version check, and -1 when no looper exists or when a
     * reply sets no code.
     */
    public int checkRemoteService(Context context, String publicKey, long timeoutMs) {
        ConditionVariable conditionVariable = new ConditionVariable();
        StatusResult statusResult = new StatusResult();
        HandlerThread handlerThread = new HandlerThread("RSC");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            return -1;
        }
        Handler handler = new Handler(looper);
        long version = getAgentVersionCode(context);
        // For example, 701080 passes, 701085 is excluded by the second test, and -1 from a failed
        // lookup fails the first test.
        if (version >= 701079 && version != 701085) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (RemoteStatusChecker.this.hasValidStatus(intent)) {
                        String status = intent.getStringExtra("extra_value_remote_status");
                        if (status != null) {
                            String json = RemoteStatusChecker.this.decryptStatus(status, publicKey);
                            if (json != null) {
                                try {
                                    JSONObject statusObject = new JSONObject(json);
                                    // The reply time is compared with System.currentTimeMillis.
                                    // With time 1000, timeoutMs 5000 and a clock of 7000, 6000 <
                                    // 7000, so the result is 9006.
                                    statusResult.time = Long.parseLong(statusObject.getString("time"));
                                    if (statusResult.time + timeoutMs < System.currentTimeMillis()) {
                                        statusResult.status = 9006;
                                    } else {
                                        statusResult.status = Integer.parseInt(statusObject.getString("code"));
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        } else {
                            // The status extra exists but getStringExtra found no string in it, so
                            // the result is 9004.
                            statusResult.status = 9004;
                        }
                    }
                    // Opened on every delivery, whatever the outcome, so the caller wakes as soon
                    // as a matching broadcast arrives instead of waiting out the timeout.
                    conditionVariable.open();
                }
            };
            // Registering before sending ensures that a fast reply cannot arrive while no receiver
            // is listening.
            registerStatusReceiver(context, receiver, handler);
            sendStatusRequest(context);
            // block returns false only when timeoutMs passes without open, and that gives 9006
            // whatever statusResult holds.
            int callEngineGetInfo = conditionVariable.block(timeoutMs) ? statusResult.status : 9006;
            unregisterStatusReceiver(context, receiver);
            handlerThread.quit();
            return callEngineGetInfo;
        }
        handlerThread.quit();
        // An installed agent outside the accepted range gives 9005. A failed version lookup (-1),
        // as for an agent that is not installed, gives 9004.
        if (version > -1) {
            return 9005;
        }
        return 9004;
    }

    /**
     * Shared between the receiver thread and the waiting caller; status starts at -1, so a reply
     * that sets nothing is reported as -1.
     */
    private class StatusResult {
        int status;
        long time;

        private StatusResult() {
            this.status = -1;
            this.time = 0;
        }
    }
}
