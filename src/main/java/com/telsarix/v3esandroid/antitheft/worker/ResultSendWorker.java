/*
 * Tells the server whether the voice registration recorded in settings succeeded, and stores the
 * server's acceptance in AT_VOIP_REGISTED_RESULT. AT_VOIP_REGISTED, which TwilioRegisterWorker and
 * TwilioUnregisterWorker write, picks result code "1" or "-1". The report is sent as request 8
 * synchronously. The flag is set to true only on 1000 and to false on missing sequences or unknown
 * codes, while 1100 and malformed replies leave it as it was.
 */
package com.telsarix.v3esandroid.antitheft.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.telsarix.v3esandroid.apiserver.TwilioApiHelper;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.apiserver.twilio.RegistReqData;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

/**
 * Twilio 등록 후 등록 완료를 알리는 워커
 * 모든 워커가 동일
 * 객체 생성 -> 서버 호출 -> 서버 콜백 처리
 */
public class ResultSendWorker extends Worker
{
    public ResultSendWorker(@NonNull Context context, @NonNull WorkerParameters params)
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
        //데이터 구성
        String custSeq = settingManager.getString("preference_cust_seq", null);
        String devSeq = settingManager.getString("preference_device_seq", null);
        if(TextUtils.isEmpty(custSeq) || TextUtils.isEmpty(devSeq))
        {
            // Missing sequences count as a failed registration result before any request is made.
            settingManager.putBoolean("AT_VOIP_REGISTED_RESULT", false);
            return Result.failure();
        }
        // Defaults to false when no registration was ever recorded, so a fresh install reports
        // "-1".
        boolean isRegister = settingManager.getBoolean("AT_VOIP_REGISTED",false);
        RegistReqData reqData = new RegistReqData();
        reqData.setCustSeq(Long.parseLong(custSeq));
        reqData.setDeviceSeq(Long.parseLong(devSeq));
        reqData.setPushToken(FcmTokenHelper.getStoredToken(getApplicationContext()));
        if(isRegister)
        {
            // These are the same code and message pairs TwilioRegisterWorker sends from its SDK
            // callbacks.
            reqData.setResultCode("1");
            reqData.setResultMessage(" ");
        }
        else
        {
            reqData.setResultCode("-1");
            reqData.setResultMessage("unknown");
        }
        //서버 요청 및 응답 처리
        TwilioApiHelper remote = new TwilioApiHelper(getApplicationContext());
        CommonResData resObject = remote.requestSyncToken(8, reqData);
        //서버 응답 처리
        if(resObject == null || TextUtils.isEmpty(resObject.getCode()) || !TextUtils.isDigitsOnly(resObject.getCode()))
        {
            return Result.failure();
        }
        int resCode = Integer.parseInt(resObject.getCode());
        //서버 응답 코드 처리
        switch(resCode)
        {
            case 1000:  //정상 응답
            {
                settingManager.putBoolean("AT_VOIP_REGISTED_RESULT", true);
                return Result.success();
            }
            case 1100:  //오류 응답
            {
                // Unlike the default case, 1100 leaves AT_VOIP_REGISTED_RESULT as it was.
                return Result.failure();
            }
            default:
            {
                settingManager.putBoolean("AT_VOIP_REGISTED_RESULT", false);
                return Result.failure();
            }
        }
    }
}
