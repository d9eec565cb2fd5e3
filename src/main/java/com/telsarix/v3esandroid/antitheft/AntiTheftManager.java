/*
 * Runs the anti-theft session on the device: it plays the alarm through AlarmRinger, locks the
 * screen through device admin, shows stored lock messages, and reacts to phone call state and
 * incoming VoIP invites. The AntiTheftOverlay created in the constructor draws the overlays.
 * Call-state events arrive through the listener registered in registerCallReceiver; alarm-close
 * and screen events arrive through the two receivers this class registers and removes. Session
 * state is shared through the fields locked, alarmActive, callInvite and callMonitor, and through
 * SettingsStore, which holds the numbered JSON messages. The AntiTheftListener passed in is told
 * when the service should stop.
 */
package com.telsarix.v3esandroid.antitheft;

import static com.telsarix.v3esandroid.antitheft.AntiTheftHelper.MESSAGE_DATA_KEY;
import static com.telsarix.v3esandroid.antitheft.AntiTheftHelper.MESSAGE_DATA_POSITION_KEY;
import static com.telsarix.v3esandroid.antitheft.AntiTheftHelper.MUG_SHOT_ENABLE_KEY;
import static com.telsarix.v3esandroid.antitheft.AntiTheftHelper.PASSWORD_CHANGE_KEY;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.antitheft.listener.AlarmClosedListener;
import com.telsarix.v3esandroid.antitheft.listener.AlarmStopListener;
import com.telsarix.v3esandroid.antitheft.listener.AntiTheftListener;
import com.telsarix.v3esandroid.antitheft.listener.CallStateHandler;
import com.telsarix.v3esandroid.antitheft.listener.CallStateListener;
import com.telsarix.v3esandroid.antitheft.listener.CallStateMonitor;
import com.telsarix.v3esandroid.antitheft.listener.LegacyPhoneStateListener;
import com.telsarix.v3esandroid.antitheft.receiver.AlarmClosedReceiver;
import com.telsarix.v3esandroid.antitheft.receiver.ScreenStateReceiver;
import com.telsarix.v3esandroid.antitheft.view.ATAlarmActivity;
import com.telsarix.v3esandroid.antitheft.view.ATCallingReceiveActivity;
import com.telsarix.v3esandroid.antitheft.view.ATLockActivity;
import com.telsarix.v3esandroid.antitheft.worker.FindLocationWorker;
import com.telsarix.v3esandroid.apiserver.RemoteApiHelper;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.apiserver.remote.RCReqData;
import com.telsarix.v3esandroid.guardguide.SystemLockChecker;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.google.gson.Gson;
import com.twilio.voice.CallInvite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AntiTheftManager implements AlarmStopListener
        , CallStateListener
        , AlarmClosedListener
        , CallStateHandler
{
    private Context context;
    /**
     * Non-null only while the alarm sound runs: startCallMonitor sets it and stopAlarm clears it.
     * Other methods use it as the "alarm is on" test.
     */
    private AlarmRinger callMonitor = null;
    private SettingsStore mPref;
    private TelephonyManager telephonyManager;
    private LegacyPhoneStateListener legacyPhoneListener;
    private CallStateMonitor phoneCallback;
    private AntiTheftOverlay reporter = null;
    private AntiTheftListener stopListener;
    private ScreenStateReceiver screenReceiver = null;
    private AlarmClosedReceiver alarmReceiver = null;
    /**
     * Set when the user confirms the alarm. Only after that does onStop remove the receivers and
     * ask the service to stop.
     */
    private boolean alarmActive = false;
    /**
     * True from a ringing call until the call goes idle.
     */
    private boolean locked = false;

    /**
     * The pending VoIP call stored by showIncomingCall. endCall and release treat a non-null value
     * as a call in progress.
     */
    private CallInvite callInvite;

    /**
     * The call-state listener is registered right away, provided READ_PHONE_STATE is granted, so
     * onRinging and onIdle can fire as soon as the manager exists.
     */
    public AntiTheftManager(Context ctx, AntiTheftListener stopServiceCallbackListener) {
        context = ctx;
        mPref = new SettingsStore(ctx);
        reporter = new AntiTheftOverlay(context, this);

        stopListener = stopServiceCallbackListener;

        registerCallReceiver();
    }

    private void launchPasswordChange() {
        if (mPref.getBoolean(PASSWORD_CHANGE_KEY, false)) {
            Intent i = new Intent(context, ATSystemSettingActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(i);

            mPref.putBoolean(PASSWORD_CHANGE_KEY, false);
        }
    }

    /**
     * Below Q the alarm is an activity, so it is closed by relaunching it with extra_finish_alarm.
     * On Q and later the alarm is an overlay and nothing is launched here.
     */
    private void finishAlarm() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent i = new Intent(context, ATAlarmActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.putExtra("extra_finish_alarm", true);
            context.startActivity(i);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. That
     * exception is swallowed and the field is cleared either way, so repeat calls do nothing
     * further.
     */
    private void unregisterAlarmReceiver() {
        if (alarmReceiver != null) {
            try {
                context.unregisterReceiver(alarmReceiver);
            } catch (IllegalArgumentException e) {
                // ignore this
            }
            alarmReceiver = null;
        }
    }

    private void unregisterScreenReceiver() {

        if (screenReceiver != null) {
            try {
                context.unregisterReceiver(screenReceiver);
            } catch (IllegalArgumentException e) {
                // ignore this
            }
            screenReceiver = null;
        }
    }

    /**
     * An empty string means there is no entry at that index. It returns null, which getMessages
     * treats as the end of the list.
     */
    private AlarmMessage parseMessage(String str) {
        if (str.equals(""))
            return null;

        return new Gson().fromJson(str, AlarmMessage.class);
    }

    private String toJson(AlarmMessage d) {
        return new Gson().toJson(d);
    }

    /**
     * Runs when the call goes idle. locked is cleared before showLockScreen, so the lock activity
     * receives extra_real_call false.
     */
    private void unlock() {
        locked = false;
        reporter.restorePendingView();
        showLockScreen();
    }

    /**
     * Writes the new count, then the entry at that index. Example: with two stored messages, the
     * new one goes under MESSAGE_DATA_KEY + "3" and the count becomes 3. A null message is
     * ignored.
     */
    private void saveMessage(AlarmMessage d) {
        if (d == null)
            return;

        int cnt = getMessageCount() + 1;
        String msg = toJson(d);
        mPref.putInt(MESSAGE_DATA_POSITION_KEY, cnt);
        mPref.putString(MESSAGE_DATA_KEY + String.valueOf(cnt), msg);
    }

    /**
     * wipeData(0) passes no wipe flags. If it throws, result -1 is sent for the same controlSeq so
     * the server learns the wipe did not start.
     */
    private static void wipeDevice(DevicePolicyManager dpm, RemoteApiHelper rh, long controlSeq, int fResult, CommonResData fData){
        try {
            dpm.wipeData(0);
        } catch (Exception e) {
            rh.simpleAsyncSend(controlSeq, -1);
        }
    }

    private void enterLockMode() {
        // Runs when a call rings: locked is set first, then the alarm stops, any pending invite
        // is rejected and the call-lock overlay starts.
        locked = true;
        // Goes through the AlarmStopListener path, so if the alarm was already confirmed this also
        // removes the receivers and asks the service to stop.
        onStop();
        endCall(false);
        reporter.startCallLock();

    }

    /**
     * 장치를 잠근다.
     */
    boolean lockDevice() {
        return lockDeviceWithMode(false);
    }

    /**
     * 시스템 보안 잠금이 없을 때 passwordThenMode 이면 화면 리시버를 비보안으로 등록한다.
     * @param passwordThenMode
     */
    boolean lockDeviceWithMode(boolean passwordThenMode) {
        // Returns true only when lockNow was reached without throwing. It returns false when
        // device admin is inactive, the policy service is missing, or lockNow throws on the
        // non-secure path. MUG_SHOT_ENABLE_KEY is set true on every attempt; onAlarmConfirmed sets
        // it false, and endCall reads it.
        mPref.putBoolean(MUG_SHOT_ENABLE_KEY, true);

        // If the alarm is sounding, the overlay lock is released and hidden before the system lock
        // is applied.
        if (callMonitor != null && callMonitor.isPlaying()) {
            reporter.setLockActive(false);
            reporter.hideOverlay();
        }

        if (AntiTheftHelper.isAdminActive(context)) {
            DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (dpm != null) {
                boolean isSystemSecurityEnabled = SystemLockChecker.isSecureLockEnabled(context);

                // With a secure system lock set, the screen receiver always gets enableKeyguard
                // true, whatever passwordThenMode says.
                if (isSystemSecurityEnabled) {
                    dpm.lockNow();
                    registerScreenReceiver(context, true);
                    return true;
                }

                // Without a secure lock, passwordThenMode true registers the receiver with
                // enableKeyguard false. registerScreenReceiver does nothing when a receiver
                // already exists, so the flag from the first registration stays in effect.
                registerScreenReceiver(context, !passwordThenMode);
                try {
                    dpm.lockNow();
                    return true;
                } catch (Exception e1) {
                }
            }
        }
        return false;
    }

    /**
     * Passes type 1 and controlSeq to FindLocationWorker. Under linear backoff a retry waits 10 s,
     * then 20 s, then 30 s and so on, adding 10 s per attempt.
     */
    public void enqueueLocationWork(long controlSeq) {
        // Create input data
        Data inputData = new Data.Builder()
                .putInt("PARAM_TYPE", 1)
                .putLong("PARAM_SEQ", controlSeq)
                .build();

        // Define the network constraint
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // Create a OneTimeWorkRequest with the inputData and constraints
        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(FindLocationWorker.class)
                        .setInputData(inputData)
                        .setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                        .build();

        // Enqueue the WorkRequest
        WorkManager.getInstance().enqueue(workRequest);
    }

    /**
     * Does nothing when no alarm is running, so finishAlarm is not sent for an alarm that is
     * already stopped.
     */
    public void stopAlarm() {
        if (callMonitor == null)
            return;

        callMonitor.stop();
        callMonitor = null;
        finishAlarm();
    }

    public void endCall(boolean fromReleaseButton) {
        if (callInvite != null) {
            // Both paths clear callInvite; the release-button path first tells the calling
            // screen to cancel.
            if (!fromReleaseButton) {
                callInvite.reject(context);
                callInvite = null;
            } else {
                Intent callIntent = new Intent(context, ATCallingReceiveActivity.class);
                callIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                callIntent.putExtra("msg_id", "RM_CALL_CANCEL");
                context.startActivity(callIntent);
                callInvite = null;
            }
        }

        // 알람 확인 후(mug shot 비활성) 키가드가 풀려 있으면 서비스를 중지함.
        if (!mPref.getBoolean(MUG_SHOT_ENABLE_KEY, true)) {
            // The key defaults to true, so with nothing stored the service is never stopped here.
            // Once it is false, the service keeps running while the keyguard is still up.
            if (AntiTheftHelper.isKeyguardLocked(context)) {
                return;
            }
            if (stopListener != null) {
                stopListener.onStopService();
            }
        }
    }

    /**
     * Tears down in this order: alarm receiver, alarm sound, overlay lock, overlay, then the
     * service.
     */
    @Override
    public void onAlarmClosed() {
        if(alarmReceiver != null){
            context.unregisterReceiver(alarmReceiver);
            alarmReceiver = null;
        }

        stopAlarm();
        reporter.setLockActive(false);
        stopReporter();

        stopListener.onStopService();
    }

    /**
     * Registers the call listener again, replacing the previous one. The lock screen comes back
     * only if no VoIP invite is pending.
     */
    @Override
    public void onCallFinished() {
        registerCallReceiver();

        if (callInvite == null) {
            showLockScreen();
        }
    }

    /**
     * Always silences the alarm and releases the overlay lock. The receivers and the service are
     * torn down only once the alarm has been confirmed.
     */
    @Override
    public void onStop() {
        stopAlarm();

        reporter.setLockActive(false);

        if (alarmActive) {
            unregisterScreenReceiver();
            unregisterAlarmReceiver();

            stopListener.onStopService();
            stopReporter();
        }
    }

    /**
     * Clearing MUG_SHOT_ENABLE_KEY lets a later endCall stop the service once the keyguard is
     * gone.
     */
    @Override
    public void onAlarmConfirmed() {
        alarmActive = true;

        mPref.putBoolean(MUG_SHOT_ENABLE_KEY, false);

        // With the alarm sounding, the alarm UI is shown. Below Q that is an activity, plus a
        // receiver for the "ALARM_VIEW_CLOSED" broadcast.
        if (callMonitor != null) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                alarmReceiver = new AlarmClosedReceiver(this);
                try{
                    ContextCompat.registerReceiver(context, alarmReceiver, new IntentFilter("ALARM_VIEW_CLOSED"), ContextCompat.RECEIVER_NOT_EXPORTED);
                } catch (Exception e) {
                }
                Intent i = new Intent(context, ATAlarmActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                i.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY |Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(i);
            } else {
                // Q 이상은 액티비티 대신 오버레이로 알람 잠금을 표시함.
                reporter.showForType("SCM1005");
                reporter.showLock();
            }
        } else {
            // No alarm is running, so confirmation only stops the service and removes the screen
            // receiver.
            stopListener.onStopService();

            if (screenReceiver != null) {
                try {
                    context.unregisterReceiver(screenReceiver);
                } catch (IllegalArgumentException e) {
                    // ignore this
                }
                screenReceiver = null;
            }
        }
    }

    @Override
    public void onIdle() {
        unlock();
    }

    @Override
    public void onRinging() {
        enterLockMode();
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Removes indices 1 through the stored count, then resets the count to 0. Entries above the
     * stored count are not touched.
     */
    public void clearMessages() {
        int cnt = getMessageCount();
        for (int i = 1; i <= cnt; i++) {
            mPref.remove(MESSAGE_DATA_KEY + String.valueOf(i));
        }
        mPref.putInt(MESSAGE_DATA_POSITION_KEY, 0);
    }

    /**
     * Any exception from hiding is swallowed, so a failure here never interrupts the teardown that
     * calls this.
     */
    public void stopReporter() {
        try {
            if (reporter != null)
                reporter.hideOverlay();
        } catch (Exception e) {
            // ignore this
        }
    }

    /**
     * Removes the call-state listener and the screen receiver, and deletes all stored messages.
     * The overlay is hidden only when a VoIP invite is pending.
     */
    public void release() {
        if (callInvite != null) {
            reporter.hideOverlay();
        }

        clearMessages();

        if (telephonyManager != null) {
            // S is API 31, the same threshold as SDK_INT > 30 in registerCallReceiver, so this
            // removes whichever listener kind was registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                telephonyManager.unregisterTelephonyCallback(phoneCallback);
            } else {
                telephonyManager.listen(legacyPhoneListener, PhoneStateListener.LISTEN_NONE);
            }

            legacyPhoneListener = null;
            telephonyManager = null;
        }

        try {
            if (screenReceiver != null) {
                context.unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        } catch (Exception e) {
            // ignore this
        }
    }

    /**
     * The stored position doubles as the count, because saveMessage appends at count + 1 and
     * clearMessages resets it to 0.
     */
    public int getMessageCount() {
        return mPref.getInt(MESSAGE_DATA_POSITION_KEY, 0);
    }

    public List<AlarmMessage> getMessages() {
        int idx = 0;
        List<AlarmMessage> list = new ArrayList<>();

        int cnt = getMessageCount();

        // 최근 메시지부터 최대 10개까지 읽음.
        while (idx < 10 && cnt >= 1) {
            // Stops early at the first missing entry. Example: with 12 stored messages it returns
            // entries 12 down to 3, newest first.
            String str = mPref.getString(MESSAGE_DATA_KEY + String.valueOf(cnt), "");
            AlarmMessage m = parseMessage(str);

            if (m == null)
                break;

            list.add(m);

            cnt--;
            idx++;
        }

        return list;
    }

    /**
     * Without READ_PHONE_STATE nothing is registered and call state is not tracked. An earlier
     * listener is removed before the new one is added, so repeat calls from onCallFinished do not
     * stack listeners. API 31 and later use TelephonyCallback on the main executor; older releases
     * use PhoneStateListener.
     */
    public void registerCallReceiver() {
        if (AntiTheftHelper.hasPhoneStatePermission(context)) {
            AppLogger.log("Call Receiver Registered");
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }

            if (Build.VERSION.SDK_INT > 30) {
                if (phoneCallback != null) {
                    telephonyManager.unregisterTelephonyCallback(phoneCallback);
                }
                phoneCallback = new CallStateMonitor(this);
                telephonyManager.registerTelephonyCallback(context.getMainExecutor(), phoneCallback);
            } else {
                if (legacyPhoneListener != null) {
                    telephonyManager.listen(legacyPhoneListener, PhoneStateListener.LISTEN_NONE);
                }
                legacyPhoneListener = new LegacyPhoneStateListener(this);
                telephonyManager.listen(legacyPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    /**
     * Registers at most once: a later call, even with a different enableKeyguard, keeps the first
     * receiver.
     */
    public void registerScreenReceiver(Context context, boolean enableKeyguard) {
        if (screenReceiver == null) {
            screenReceiver = new ScreenStateReceiver(this, enableKeyguard);
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            // An app-defined action. With RECEIVER_NOT_EXPORTED it can arrive only from inside the
            // app or from the system.
            screenFilter.addAction("action.UNSECURE_USER_PRESENT");

            try {
                ContextCompat.registerReceiver(context, screenReceiver, screenFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            } catch (Exception e) {
            }
        }
    }

    /**
     * With stored messages, the lock activity is launched, and extra_real_call tells it whether a
     * phone call is in progress. With none, the overlay is shown with an empty message list.
     */
    public void showLockScreen() {
        if (getMessages().size() > 0) {
            // add lock screen
            Intent i = new Intent(context, ATLockActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP );
            i.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY |Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            i.putExtra("extra_real_call", locked);
            context.startActivity(i);
        } else {
            reporter.showForType("SCM1007");
            reporter.showItems(getMessages());
        }
    }

    public void lockWithMessage(String msg) {
        AlarmMessage m = new AlarmMessage();
        m.setTitle(context.getString(R.string.lock_message_title));
        m.setIcon(R.drawable.lock_message_icon);
        m.setTime(System.currentTimeMillis());
        m.setMessage(msg);

        // The message is saved before the activity starts, so it is already in settings when the
        // lock screen opens. No extra_real_call is set on this path.
        saveMessage(m);

        // add lock screen
        Intent i = new Intent(context, ATLockActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP );
        i.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY |Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(i);
    }

    /** After a reboot during a remote lock: the lock screen with the stored messages comes back. */
    public void onBootCompleted() {
        showLockScreen();
    }

    /**
     * The null check ensures only one ringer exists at a time. A second call while the alarm plays
     * does nothing.
     */
    public void startCallMonitor() {
        if (context == null) return;
        if (callMonitor != null) return;

        if (callMonitor == null) {
            callMonitor = new AlarmRinger(context, this);
            callMonitor.start();
        }
    }

    /**
     * Stores the invite so endCall can later reject it or tell the calling screen to cancel.
     */
    public void showIncomingCall(CallInvite callInvite) {
        this.callInvite = callInvite;
        Intent callIntent = new Intent(context, ATCallingReceiveActivity.class);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP );
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        callIntent.putExtra("call_data", callInvite);
        context.startActivity(callIntent);
    }

    /**
     * Returns true when the feedback request was accepted with result 0. The wipe itself happens
     * later in the callback, so true does not mean the device has been wiped.
     */
    public boolean remoteWipe(Context ctx, final long controlSeq){
        final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (dpm == null) return false;

        RCReqData rd = new RCReqData();
        rd.setControlSeq(controlSeq);
        rd.setResult(0);

        RemoteApiHelper rh = new RemoteApiHelper(ctx);
        // 결과 전송 후 초기화를 수행하고, 실패 시 실패 결과를 다시 보냄.
        int result = rh.requestAsyncFeedback(5, rd, (fResult, fData) -> AntiTheftManager.wipeDevice(dpm, rh, controlSeq, fResult, fData));

        return result == 0;
    }
}
