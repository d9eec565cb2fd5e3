/*
 * Fetches an access token from the server on the worker thread and stores it with
 * DeviceInfo.setTwilioNumber, where TwilioRegisterWorker later reads it with getTwilioNumber. It
 * needs the customer and device sequences in SettingsStore and sends them with the stored FCM push
 * token as request 7. It succeeds only when the code parses to 1000 and the data holds a non-empty
 * access token. Every other path returns failure rather than retry.
 */
package com.telsarix.v3esandroid.antitheft.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telsarix.v3esandroid.apiserver.TwilioApiHelper;
import com.telsarix.v3esandroid.apiserver.twilio.TokenReqData;
import com.telsarix.v3esandroid.apiserver.twilio.TokenResData;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

/**
 * 서버에서 액세스 토큰 가져 오기 위한 워커
 * 모든 워커가 동일
 * 객체 생성 -> 서버 호출 -> 서버 콜백 처리
 */
public class RequestAccTokenWorker extends Worker
{
    public RequestAccTokenWorker(@NonNull Context context, @NonNull WorkerParameters params)
    {
        super(context, params);
    }

    /**
     * 요청 시작 동작
     */
    @Override
    @NonNull
    public Result doWork()
    {
        SettingsStore settingManager = new SettingsStore(getApplicationContext());
        //액세스 토큰 요청에 필요한 데이터 구성
        String custSeq = settingManager.getString("preference_cust_seq", null);
        String devSeq = settingManager.getString("preference_device_seq", null);
        if(TextUtils.isEmpty(custSeq) || TextUtils.isEmpty(devSeq))
        {
            // Without both sequences no request is made.
            return Result.failure();
        }
        TokenReqData reqData = new TokenReqData();
        // The stored sequences must be decimal strings, because they are parsed as long values.
        reqData.setCustSeq(Long.parseLong(custSeq));
        reqData.setDeviceSeq(Long.parseLong(devSeq));
        reqData.setPushToken(FcmTokenHelper.getStoredToken(getApplicationContext()));
        //서버 요청 및 응답 처리
        TwilioApiHelper remote = new TwilioApiHelper(getApplicationContext());
        // Blocking call, which is allowed here because doWork runs on a background thread.
        TokenResData resObject = remote.requestSyncToken(7, reqData);
        //서버 응답 처리
        if(resObject == null || TextUtils.isEmpty(resObject.getCode()))
        {
            return Result.failure();
        }
        int resCode;
        try
        {
            resCode = Integer.parseInt(resObject.getCode());
        }
        catch(Exception e)
        {
            // A non-numeric code such as "OK" fails here instead of reaching the switch.
            return Result.failure();
        }

        // This is checked before the code, so even a 1000 reply without a token fails.
        if(resObject.getData() == null || TextUtils.isEmpty(resObject.getData().getAccessToken()))
        {
            return Result.failure();
        }

        //서버 응답 코드 처리
        switch(resCode)
        {
            case 1000:  //정상 응답
            {
                String token = resObject.getData().getAccessToken();
                //자격 인증 관련 데이터 저장소에 저장
                DeviceInfo.setTwilioNumber(getApplicationContext(), token);
                return Result.success();
            }
            case 1100:  //오류 응답
            {
                // 1100 ends the same way as any unknown code.
                return Result.failure();
            }
            default:
            {
                return Result.failure();
            }
        }
    }
}
