/*
 * Runs as a foreground service that executes remote anti-theft commands delivered as intents:
 * onStartCommand reads the msg_id, message and control_seq extras, drives AntiTheftManager and
 * reports 0 or -1 for the control sequence through RemoteApiHelper. Incoming call invites are
 * shown or rejected depending on whether the device is locked, with callActive tracking one call
 * at a time. The static keepAlive flag decides whether stopIfIdle may stop the service.
 */
package com.telsarix.v3esandroid.antitheft;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.telsarix.v3esandroid.AppResources.DrawableIds;
import com.telsarix.v3esandroid.AppResources.StringIds;
import com.telsarix.v3esandroid.antitheft.listener.AntiTheftListener;
import com.telsarix.v3esandroid.apiserver.RemoteApiHelper;
import com.telsarix.v3esandroid.notimgr.NotificationChannels;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.twilio.voice.CallInvite;

public class ATCommandService extends Service implements AntiTheftListener {
    /**
     * Created in onCreate and released in onDestroy; every command goes through it.
     */
    AntiTheftManager controller = null;
    /**
     * Set when an incoming call is shown and cleared only by RM_CALL_CANCEL or onDestroy; while
     * set, new calls and SCM1005 are refused.
     */
    boolean callActive = false;
    private static boolean keepAlive;

    public ATCommandService() {
    }

    private Notification buildNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "real_time_service");
        builder.setSmallIcon(DrawableIds.ic_notification).setContentTitle(context.getString(StringIds.notification_title)).setPriority(NotificationCompat.PRIORITY_MAX).setShowWhen(false).setContentText(this.getString(StringIds.notification_text)).setStyle((new NotificationCompat.BigTextStyle()).bigText(this.getString(StringIds.notification_text)));
        return builder.build();
    }

    /**
     * Hands a command result, 0 for success and -1 for failure, to RemoteApiHelper for
     * asynchronous sending under the given control sequence.
     */
    private void sendResult(long controlSeq, int result) {
        (new RemoteApiHelper(this)).simpleAsyncSend(controlSeq, result);
    }

    /**
     * Stops the service only when no command other than SCM1004 has arrived since it was last
     * destroyed; after just a location request, for example, keepAlive is false and the service
     * stops.
     */
    public static void stopIfIdle(Context context) {
        if (!keepAlive) {
            context.stopService(new Intent(context, ATCommandService.class));
        }

    }

    @Override
    public void onStopService() {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        (new NotificationChannels(this)).createChannels();
        // Channels are set up first because the notification is built on the real_time_service
        // channel; 9999 is its notification id.
        this.startForeground(9999, this.buildNotification(this));
        this.controller = new AntiTheftManager(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.controller.release();
        (new SettingsStore(this.getApplicationContext())).putBoolean("AT_USING", false);
        keepAlive = this.callActive = false;
        this.stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent does nothing else.
            return START_REDELIVER_INTENT;
        }
        // A boot start is passed to the manager before any command is handled.
        if(intent.getBooleanExtra("ATBootCompleted", false)) {
            controller.onBootCompleted();
        }
        intent.removeExtra("ATBootCompleted");

        String msgId = intent.getStringExtra("msg_id");
        String message = intent.getStringExtra("message");
        intent.removeExtra("message");
        long controlSeq = intent.getLongExtra("control_seq", 0L);
        intent.removeExtra("secret_code");
        CallInvite callInvite;
        if (msgId != null) {
            boolean isSirenAlarm = false;
            boolean previousKeepAlive = keepAlive;
            if("SCM1004".equals(msgId)) {
                isSirenAlarm = true;
            }
            // Any command other than SCM1004 keeps stopIfIdle from stopping the service
            keepAlive = previousKeepAlive | !isSirenAlarm;
            switch (msgId) {
                // Any running alarm is stopped first. A second call while one is active is refused
                // with -1, and a missing invite ends the command with no result sent.
                case "RM_CALL":
                    this.controller.stopAlarm();
                    if (this.callActive) {
                        this.sendResult(controlSeq, -1);
                    } else {
                        callInvite = intent.getParcelableExtra("call_data");
                        if (callInvite == null) {
                            return super.onStartCommand(intent, flags, startId);
                        }

                        // A locked device rejects the invite instead of showing it.
                        if (this.controller.isLocked()) {
                            callInvite.reject(this);
                        } else {
                            intent.removeExtra("call_data");
                            this.controller.showIncomingCall(callInvite);
                            this.callActive = true;
                        }
                    }
                    break;
                case "RM_CALL_CANCEL":
                    this.controller.endCall(true);
                    this.callActive = false;
                    break;
                case "SCM1010":
                    // The result is 0 when the lock succeeded and -1 otherwise.
                    this.sendResult(controlSeq, this.controller.lockDevice() ? 0 : -1);
                    break;
                case "SCM1008":
                    this.controller.lockDevice();
                    // The wipe receives the control sequence; only its failure is reported here,
                    // with -1, and the service then stops.
                    if (!this.controller.remoteWipe(this.getApplicationContext(), controlSeq)) {
                        this.sendResult(controlSeq, -1);
                        this.onStopService();
                    }
                    break;
                // SCM1007 falls through and is handled exactly like SCM1006.
                case "SCM1007":

                case "SCM1006":
                    // The lock mode is applied before any message is shown, and the result depends
                    // only on the lock; for example, a failed lock with a message still shows the
                    // message, reports -1 and stops the service.
                    boolean lockEnabled = this.controller.lockDeviceWithMode(true);
                    if (!TextUtils.isEmpty(message)) {
                        this.controller.lockWithMessage(message);
                    }

                    if (lockEnabled) {
                        this.sendResult(controlSeq, 0);
                    } else {
                        this.sendResult(controlSeq, -1);
                        this.onStopService();
                    }
                    break;
                case "SCM1005":
                    // Refused when the device is already locked or a call is in progress;
                    // otherwise the device is locked and call monitoring starts.
                    if (this.controller.isLocked()) {
                        this.sendResult(controlSeq, -1);
                    } else if (!this.callActive) {
                        this.controller.lockDevice();
                        this.controller.startCallMonitor();
                        this.sendResult(controlSeq, 0);
                    } else {
                        this.sendResult(controlSeq, -1);
                    }
                    break;
                case "SCM1004":
                    // Locks and queues location work tagged with the control sequence; no result
                    // is sent from here.
                    this.controller.lockDevice();
                    this.controller.enqueueLocationWork(controlSeq);
            }
        }

        // Every path that has an intent returns the base Service result.
        return super.onStartCommand(intent, flags, startId);
    }
}
