/*
 * Registers the device for incoming voice calls with the Twilio Voice SDK, then reports the
 * outcome to the server. The access token that RequestAccTokenWorker stored is used together with
 * the FCM token. startWork returns a pending future, and the SDK callbacks record AT_VOIP_REGISTED
 * and build a report with code "1" or "-1". They send it as request 8 asynchronously. The shared
 * listener passes the server's reply to onTokenResult, which completes the future and sets
 * AT_VOIP_REGISTED_RESULT. The order is SDK registration, then callback, then server report, then
 * onTokenResult.
 */
package com.telsarix.v3esandroid.antitheft.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.telsarix.v3esandroid.apiserver.TwilioApiHelper;
import com.telsarix.v3esandroid.apiserver.listener.TwilioApiListener;
import com.telsarix.v3esandroid.apiserver.twilio.RegistReqData;
import com.telsarix.v3esandroid.apiserver.twilio.TokenResData;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.google.common.util.concurrent.ListenableFuture;
import com.twilio.voice.RegistrationException;
import com.twilio.voice.RegistrationListener;
import com.twilio.voice.Voice;

/**
 * Twilio 등록을 위한 워커
 * 모든 워커가 동일
 * 객체 생성 -> 서버 호출 -> 서버 콜백 처리
 */
public class TwilioRegisterWorker extends ListenableWorker
{
    public TwilioRegisterWorker(@NonNull Context context, @NonNull WorkerParameters params)
    {
        super(context, params);
    }

    /**
     * Only the code in the body is used here, not resCode. 1000 gives success and stores true, and
     * every other outcome gives failure and stores false.
     */
    private void onTokenResult(SettableFuture<Result> data, int resCode, TokenResData resObject)
    {
        SettingsStore settingManager = new SettingsStore(getApplicationContext());
        // The digits check makes sure parseInt below can read the code. An empty or text code
        // fails first.
        if(resObject == null || TextUtils.isEmpty(resObject.getCode()) || !TextUtils.isDigitsOnly(resObject.getCode()))
        {
            data.set(Result.failure());
            settingManager.putBoolean("AT_VOIP_REGISTED_RESULT", false);
            return;
        }
        int code = Integer.parseInt(resObject.getCode());
        //서버 응답 코드 처리
        switch(code)
        {
            case 1000:  //정상 응답
            {
                data.set(Result.success());
                settingManager.putBoolean("AT_VOIP_REGISTED_RESULT", true);
                return;
            }
            case 1100:  //오류 응답
            {
                data.set(Result.failure());
                settingManager.putBoolean("AT_VOIP_REGISTED_RESULT", false);
                return;
            }
            default:
            {
                data.set(Result.failure());
                settingManager.putBoolean("AT_VOIP_REGISTED_RESULT", false);
                return;
            }
        }
    }
    /**
     * 요청 시작 동작
     */
    @Override
    @NonNull
    public ListenableFuture<Result> startWork()
    {
        // Returned unresolved and completed only from the callbacks.
        SettableFuture<Result> data = SettableFuture.create();
        //생성된 Twilio Access Token과 FCM push token을 Twilio 서버에 전송, 등록
        String twilioToken = DeviceInfo.getTwilioNumber(getApplicationContext());

        //등록 결과 전송에 대한 서버 응답 리스너
        TwilioApiListener listener = (resCode, res)->onTokenResult(data, resCode,res);
        // Registration goes through the FCM channel with the FCM token stored on the device. The
        // SDK answers through exactly one of the two listener methods below.
        Voice.register(twilioToken, Voice.RegistrationChannel.FCM
                , com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.getStoredToken(getApplicationContext()), new RegistrationListener() {
                    @Override
                    public void onRegistered(@NonNull String accessToken, @NonNull String fcmToken) {
                        SettingsStore settingManager = new SettingsStore(getApplicationContext());
                        //Twilio 등록 성공 기록, 시간 기록
                        settingManager.putBoolean("AT_VOIP_REGISTED", true);
                        // The registration time is stored in milliseconds since the epoch, and
                        // TwilioUnregisterWorker resets it to 0.
                        settingManager.putLong("AT_VOIP_REGISTER_TIME", System.currentTimeMillis());
                        //서버에 성공 결과 전송
                        String custSeq = settingManager.getString("preference_cust_seq", null);
                        String devSeq = settingManager.getString("preference_device_seq", null);
                        if(TextUtils.isEmpty(custSeq) || TextUtils.isEmpty(devSeq))
                        {
                            // The SDK registration is already recorded as true here, but the work
                            // fails without telling the server or touching
                            // AT_VOIP_REGISTED_RESULT.
                            data.set(Result.failure());
                            return;
                        }
                        RegistReqData reqData = new RegistReqData();
                        reqData.setCustSeq(Long.parseLong(custSeq));
                        reqData.setDeviceSeq(Long.parseLong(devSeq));
                        // Uses the FCM token the SDK passes back, not the stored one.
                        reqData.setPushToken(fcmToken);
                        reqData.setResultCode("1");
                        reqData.setResultMessage(" ");
                        //서버 요청 및 응답 처리
                        TwilioApiHelper remote = new TwilioApiHelper(getApplicationContext());
                        //서버 요청 및 요청 콜백 등록
                        remote.requestAsyncToken(8, reqData, listener);
                    }

                    @Override
                    public void onError(@NonNull RegistrationException error,
                                        @NonNull String accessToken,
                                        @NonNull String fcmToken) {
                        // The error text is also sent to the server as the result message.
                        AppLogger.log("onRegistered error = " + error.toString());
                        SettingsStore settingManager = new SettingsStore(getApplicationContext());
                        //Twilio 등록 실패 기록
                        settingManager.putBoolean("AT_VOIP_REGISTED", false);
                        //서버에 실패 결과 전송
                        String custSeq = settingManager.getString("preference_cust_seq", null);
                        String devSeq = settingManager.getString("preference_device_seq", null);
                        if(TextUtils.isEmpty(custSeq) || TextUtils.isEmpty(devSeq))
                        {
                            // As on success, missing sequences fail the work without a report.
                            data.set(Result.failure());
                            return;
                        }
                        RegistReqData reqData = new RegistReqData();
                        reqData.setCustSeq(Long.parseLong(custSeq));
                        reqData.setDeviceSeq(Long.parseLong(devSeq));
                        reqData.setPushToken(fcmToken);
                        reqData.setResultCode("-1");
                        reqData.setResultMessage(error.toString());
                        //서버 요청 및 응답 처리
                        TwilioApiHelper remote = new TwilioApiHelper(getApplicationContext());
                        //서버 요청 및 요청 콜백 등록
                        remote.requestAsyncToken(8, reqData, listener);
                    }
                });

        // The callbacks complete the work: a missing sequence ID fails it, otherwise the server's
        // answer to the report decides it (onTokenResult).
        return data;
    }
}
