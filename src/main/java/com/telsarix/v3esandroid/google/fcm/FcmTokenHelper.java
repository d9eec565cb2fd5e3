/*
 * Holds the data-message keys and command codes shared with the messaging service, and keeps the
 * Firebase messaging token in SettingsStore under KEY_FCM_TOKEN. fetchAndStoreToken asks Firebase
 * only when no token is stored, and saves the answer asynchronously on success. getStoredToken
 * reads the token back, with an empty string as the default.
 */
package com.telsarix.v3esandroid.google.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.telsarix.v3esandroid.main.V3EndpointSecurityApp;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

public class FcmTokenHelper {
    public static final String KEY_MSG_ID = "msg_id";
    public static final String KEY_CONTROL_SEQ = "control_seq";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_SECRET_CODE = "secret_code";
    public static final String KEY_APPLY_STABLE_ENGINE = "apply_stable_engine";
    public static final String KEY_MANAGEMENT_MODE = "management_mode";

    // 	원격 제어 └ 푸시 수신 명령 상수값
    // 1. 원격 기능 수행
    public static final String CMD_SCM1001 = "SCM1001";    // 원격 검사
    public static final String CMD_SCM1002 = "SCM1002";    // 원격 업데이트 수행
    public static final String CMD_SCM1003 = "SCM1003";    // 그 외 인증 토큰 재발급
    public static final String CMD_SCM1004 = "SCM1004";    // 원격 최종위치 찾기
    public static final String CMD_SCM1005 = "SCM1005";    // 원격 경보 설정
    public static final String CMD_SCM1006 = "SCM1006";    // 원격 메시지 설정
    public static final String CMD_SCM1007 = "SCM1007";    // 원격 위치보호 설정
    public static final String CMD_SCM1008 = "SCM1008";    // 원격 데이터 전체삭제
    public static final String CMD_SCM1009 = "SCM1009";    // 진단 엔진 설정
    public static final String CMD_SCM1010 = "SCM1010";    // 정책 설정
    public static final String CMD_SCM1011 = "SCM1011";    // MDM 모드 설정

    // 전화걸기
    public static final String REMOTE_CALL_ACTION = "RM_CALL";
    public static final String REMOTE_CALL_CANCEL_ACTION = "RM_CALL_CANCEL";
    public static final String KEY_CALL_DATA = "call_data";

    /**
     * Settings key for the token; the messaging service writes this same key directly when
     * Firebase issues a new token.
     */
    public static final String KEY_FCM_TOKEN = "KEY_FCM_TOKEN";

    public static void fetchAndStoreToken() {
        final SettingsStore settingsStore = new SettingsStore(V3EndpointSecurityApp.getInstance());
        String storedToken = getStoredToken(V3EndpointSecurityApp.getInstance());
        // A stored non-empty token ends the call, so a token already saved is never replaced from
        // here.
        if (!TextUtils.isEmpty(storedToken)) {
            return;
        }
        // Only a success listener is attached, so a failed request leaves nothing stored and the
        // next call asks again.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                saveToken(settingsStore, token);
            }
        });
    }

    public static String getStoredToken(Context context) {
        SettingsStore settingsStore = new SettingsStore(context);
        // Returns an empty string when no token has been saved, which fetchAndStoreToken treats as
        // absent.
        String savedToken = settingsStore.getString(KEY_FCM_TOKEN, "");
        return savedToken;
    }

    private static void saveToken(SettingsStore settingsStore, String token) {
        // Null or empty tokens are dropped, leaving any earlier value in place.
        if (token != null && !token.isEmpty()) {
            settingsStore.putString(KEY_FCM_TOKEN, token);
        }
    }
}
