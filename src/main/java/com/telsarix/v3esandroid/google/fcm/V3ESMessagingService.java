/*
 * Receives Firebase data messages and turns them into device actions, while keeping Twilio voice
 * registration tied to the current token. onMessageReceived drops everything until authentication
 * has succeeded. It then hands the payload to handleRemoteControlMessage2, which offers it to
 * Twilio for call invites and separately reads msg_id, control_seq, secret_code and message to
 * dispatch a command. Commands either run here (scan, update, re-authentication, stable engine,
 * management mode) or, after a permission check, go to ATCommandService as a foreground service
 * intent. Every outcome reported here goes through sendResult with the control sequence, 0 for
 * success and -1 for failure.
 */
package com.telsarix.v3esandroid.google.fcm;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.v3esandroid.antitheft.ATCommandService;
import com.telsarix.v3esandroid.antitheft.AntiTheftHelper;
import com.telsarix.v3esandroid.antivirus.AntiVirusScanner;
import com.telsarix.v3esandroid.apiserver.AuthApiHelper;
import com.telsarix.v3esandroid.apiserver.RemoteApiHelper;
import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.auth.AuthState;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.odm.OdmProvider;
import com.telsarix.v3esandroid.setting.SettingWorker;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.smartupdate.SmartUpdateManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.MessageListener;
import com.twilio.voice.RegistrationException;
import com.twilio.voice.UnregistrationListener;
import com.twilio.voice.Voice;

import java.util.Map;

public class V3ESMessagingService extends FirebaseMessagingService {
	public V3ESMessagingService() {
	}

	/**
	 * Applies a successful authentication response to the app's settings through SettingWorker.
	 */
	private void saveAuthData(AuthResData authResData) {
		SettingWorker settingWorker = new SettingWorker();
		settingWorker.applyAuthData(this, authResData);
	}

	private void handleRemoteControlMessage2(Map<String, String> map) {
        AppLogger.debug("handleRemoteControlMessage() in");
        // Every data payload is offered to the Twilio Voice SDK first, and processing of the same
        // map continues below regardless.
        Voice.handleMessage(V3ESMessagingService.this, map, new MessageListener() {

			@Override
			public void onCallInvite(CallInvite callInvite) {

                Intent callIntent = new Intent(V3ESMessagingService.this, ATCommandService.class);
				// An invite is forwarded only when all REMOTE_CALL requirements hold: audio,
				// overlay, admin and notification policy access. Otherwise checkPermissions posts
				// the notifications and the invite is not passed on.
				if (RemoteCommand.checkPermissions(getApplicationContext(), RemoteCommand.REMOTE_CALL)) {
					callIntent.putExtra(FcmTokenHelper.KEY_CALL_DATA, callInvite);
					callIntent.putExtra(FcmTokenHelper.KEY_MSG_ID, FcmTokenHelper.REMOTE_CALL_ACTION);
					startForegroundService(callIntent);
				}

            }

            @Override
            public void onCancelledCallInvite(@NonNull CancelledCallInvite cancelledCallInvite, @Nullable CallException callException) {
                if (callException != null) {
                    AppLogger.debug("error : " + callException.getMessage());
                    AppLogger.debug("handleRemoteControlMessage() callException.printStackTrace = ");
                    callException.printStackTrace();
                }
                // Cancellation is forwarded unconditionally, carrying only the action and no
                // invite data, even when the invite itself was never forwarded.
                Intent callIntent = new Intent(V3ESMessagingService.this, ATCommandService.class);
                callIntent.putExtra(FcmTokenHelper.KEY_MSG_ID, FcmTokenHelper.REMOTE_CALL_CANCEL_ACTION);
                startForegroundService(callIntent);
            }
        });
		String command = map.get(FcmTokenHelper.KEY_MSG_ID);
        // Payloads without a command stop here, and nothing is reported because no sequence has
        // been read to report against.
        if (TextUtils.isEmpty(command)) {
            return;
        }
        AppLogger.debug("handleRemoteControlMessage() command = " + command);
        String strSeq = map.get(FcmTokenHelper.KEY_CONTROL_SEQ);
        // The sequence must be a non-empty digit string such as "42". A value like "-1" or "4a"
        // ends processing with no result sent.
        if (TextUtils.isEmpty(strSeq) || !TextUtils.isDigitsOnly(strSeq)) {
            return;
        }
        long controlSeq = Long.parseLong(strSeq);
        AppLogger.debug("handleRemoteControlMessage() controlSeq = " + controlSeq);
		String secretCode = map.get(FcmTokenHelper.KEY_SECRET_CODE);
		AppLogger.debug("handleRemoteControlMessage() secretCode received = " + !TextUtils.isEmpty(secretCode));
		String message = map.get(FcmTokenHelper.KEY_MESSAGE);
		AppLogger.debug("handleRemoteControlMessage() message = " + message);
        // The same intent, carrying command, sequence, secret code and any message, is reused by
        // every branch that starts ATCommandService.
        Intent intent = new Intent(this, ATCommandService.class);
        intent.putExtra(FcmTokenHelper.KEY_MSG_ID, command);
        intent.putExtra(FcmTokenHelper.KEY_CONTROL_SEQ, controlSeq);
        intent.putExtra(FcmTokenHelper.KEY_SECRET_CODE, secretCode);
        if (!TextUtils.isEmpty(message)) {
			intent.putExtra(FcmTokenHelper.KEY_MESSAGE, message);
		}
        switch (command) {
            // 원격 기능 수행
            case FcmTokenHelper.CMD_SCM1001:    // 원격 검사
                AntiVirusScanner.getInstance(getApplicationContext()).requestRemoteScan(controlSeq);
                break;
            case FcmTokenHelper.CMD_SCM1002:    // 원격 업데이트 수행
                int result = SmartUpdateManager.getInstance(getApplicationContext()).requestRemoteUpdate(controlSeq);
                // A zero result sends nothing from this branch; only non-zero values are reported
                // at once.
                if (result != 0) {
                    sendResult(controlSeq, result);
                }
                break;
            case FcmTokenHelper.CMD_SCM1003:    // 그 외 인증 토큰 재발급
                requestAuth(controlSeq);
                break;
            case FcmTokenHelper.CMD_SCM1004:    // 원격 최종위치 찾기
                if (RemoteCommand.checkPermissions(getApplicationContext(), RemoteCommand.REMOTE_LOCATION)) {
                    // AT_USING is set before the service starts, and only when the permissions
                    // pass; a failed check reports -1 instead.
                    new SettingsStore(getApplicationContext()).putBoolean("AT_USING", true);
                    startForegroundService(intent);
                } else {
                    sendResult(controlSeq, -1);
                }
                break;
            case FcmTokenHelper.CMD_SCM1005:    // 원격 경보 설정
                if (RemoteCommand.checkPermissions(getApplicationContext(), RemoteCommand.REMOTE_ALARM)) {
                    new SettingsStore(getApplicationContext()).putBoolean("AT_USING", true);
                    startForegroundService(intent);
                } else {
                    sendResult(controlSeq, -1);
                }
                break;
            case FcmTokenHelper.CMD_SCM1006:    // 원격 메시지 설정
            case FcmTokenHelper.CMD_SCM1007:    // 원격 위치보호 설정
                // Both the message and location-protect commands use the REMOTE_LOCK requirements,
                // which are overlay and admin.
                if (RemoteCommand.checkPermissions(getApplicationContext(), RemoteCommand.REMOTE_LOCK)) {
                    new SettingsStore(getApplicationContext()).putBoolean("AT_USING", true);
                    startForegroundService(intent);
                } else {
                    sendResult(controlSeq, -1);
                }
                break;
            case FcmTokenHelper.CMD_SCM1008:    // 원격 데이터 전체삭제
                if (RemoteCommand.checkPermissions(getApplicationContext(), RemoteCommand.REMOTE_CLEAR)) {
                    new SettingsStore(getApplicationContext()).putBoolean("AT_USING", true);
                    startForegroundService(intent);
                } else {
                    sendResult(controlSeq, -1);
                }
                break;
            case FcmTokenHelper.CMD_SCM1009:    // 진단 엔진 설정
                // The engine choice comes from its own payload key, and handleStable reports the
                // result.
                String stable = map.get(FcmTokenHelper.KEY_APPLY_STABLE_ENGINE);
                handleStable(controlSeq, stable);
                break;
            case FcmTokenHelper.CMD_SCM1010:    // 정책 설정
                // The policy command is gated on admin only, the single REMOTE_LOCK_CALL
                // requirement.
                if (RemoteCommand.checkPermissions(getApplicationContext(), RemoteCommand.REMOTE_LOCK_CALL)) {	// 전화 제한 설정 처리
                    new SettingsStore(getApplicationContext()).putBoolean("AT_USING", true);
                    startForegroundService(intent);
                } else {
                    sendResult(controlSeq, -1);
                }
                break;
            case FcmTokenHelper.CMD_SCM1011:    // MDM 모드 설정
                String mode = map.get(FcmTokenHelper.KEY_MANAGEMENT_MODE);
                SettingsStore settingsStore = new SettingsStore(getApplicationContext());
                // The mode is stored as received with no check, and success is reported straight
                // after.
                settingsStore.putString("preference_mdm_mode", mode);
                sendResult(controlSeq, 0);
                break;
            default:
                // Unknown command codes are reported as failures.
                sendResult(controlSeq, -1);
				break;
        }
	}

	private void handleStable(long controlSeq, String apply_stable_engine) {
		if (TextUtils.isEmpty(apply_stable_engine)) {
            sendResult(controlSeq, -1);
            return;
        }
        AppLogger.debug("handleStable stable = " + apply_stable_engine);
        SettingsStore settingsStore = new SettingsStore(V3ESMessagingService.this);
        // Only the exact string "1" enables the stable engine; any other non-empty value, such as
        // "true", disables it.
        if (apply_stable_engine.equals("1")) {
            settingsStore.putBoolean("preference_scan_stable", true);
        } else {
            settingsStore.putBoolean("preference_scan_stable", false);
        }
        sendResult(controlSeq, 0);
	}

	private void handleAuthResponse(long controlSeq, int reqType, AuthResData authResData) {
        AppLogger.debug("reqType = " + reqType + ", authResData = " + authResData);
        if (authResData == null) {
            sendResult(controlSeq, -1);
            return;
        }
        //인증 수신의 경우(요청 SCM1003의 경우)
        int code = Integer.parseInt(authResData.getCode());
        // Code 1000 is the only success value. The auth data is saved before success is reported,
        // and a follow-up info request is sent last.
        if (code == 1000) {
            saveAuthData(authResData);

            sendResult(controlSeq, 0);
            requestAuthInfo();
        } else {
            sendResult(controlSeq, -1);
        }
	}
	private void sendResult(long controlSeq, int resultVal) {
		// The report is sent asynchronously, and its outcome is not checked here.
		new RemoteApiHelper(this).simpleAsyncSend(controlSeq, resultVal);
	}

	private void requestAuthInfo() {
		AuthApiHelper authApiHelper = new AuthApiHelper(this);
		authApiHelper.simpleRequestAsyncInfo(null);
	}
	private void requestAuth(long controlSeq) {
		//인증 처리 담당 SCM1003
		AuthApiHelper authApiHelper = new AuthApiHelper(this);
		// The lambda captures controlSeq so the asynchronous response can be reported against the
		// command that started it.
		authApiHelper.requestAsyncAuth((reqType, authResData) -> {
            handleAuthResponse(controlSeq, reqType, authResData);
        });
	}
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        AppLogger.debug("From: " + from);
        // Nothing is processed, not even call invites, until authentication has succeeded.
        boolean isAuthSuccess = AuthState.isAuthSuccessful(this);
        if (!isAuthSuccess) {
            return;
        }
        Map<String, String> data = remoteMessage.getData();
        // A message with a null or empty data map is not processed further.
        if (data != null && !data.isEmpty()) {
            AppLogger.debug("Message data payload keys: " + data.keySet());
            handleRemoteControlMessage2(data);
        }
	}

	@Override
	public void onNewToken(String token) {
        // The previous token is read before the new one overwrites it, because Twilio must
        // unregister with the token it was registered under.
        String oldToken = FcmTokenHelper.getStoredToken(this);
        final String identity = DeviceInfo.getTwilioNumber(this);
        final String fcmToken = oldToken;
        final SettingsStore settingsStore = new SettingsStore(this);
        settingsStore.putString(FcmTokenHelper.KEY_FCM_TOKEN, token);
        // voip reregist
        if (OdmProvider.Companion.isRemoteCallEnabled()) {
            // When already registered, the code unregisters first and re-registers from both the
            // success and error callbacks. It clears the flag in each callback so the stored state
            // matches whichever path runs.
            if (settingsStore.getBoolean("AT_VOIP_REGISTED", false)) {
                UnregistrationListener unRegistrationListener = new UnregistrationListener() {
                    @Override
                    public void onUnregistered(String accessToken, String message) {
                        settingsStore.putBoolean("AT_VOIP_REGISTED", false);
                        AntiTheftHelper.requestAccTokenAndTwilioRegister();
                    }

                    @Override
                    public void onError(RegistrationException error, String accessToken, String message) {
                        settingsStore.putBoolean("AT_VOIP_REGISTED", false);
                        AntiTheftHelper.requestAccTokenAndTwilioRegister();
                    }
                };
                Voice.unregister(identity, Voice.RegistrationChannel.FCM,
                        fcmToken, unRegistrationListener);
            } else {
                // The device was not registered before, so registration is requested straight
                // away, with the new token already stored.
                AntiTheftHelper.requestAccTokenAndTwilioRegister();
            }
        }
	}
}
