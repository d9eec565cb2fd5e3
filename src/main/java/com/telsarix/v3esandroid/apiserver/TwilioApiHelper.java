package com.telsarix.v3esandroid.apiserver;

import android.content.Context;
import android.text.TextUtils;

import com.telsarix.v3esandroid.apiserver.listener.TwilioApiListener;
import com.telsarix.v3esandroid.apiserver.twilio.RegistReqData;
import com.telsarix.v3esandroid.apiserver.twilio.TokenResData;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

// Twilio 토큰 요청 및 등록 결과 전송 Api 처리 객체
public class TwilioApiHelper extends BaseApiHelper {
    private Context context = null;

    public TwilioApiHelper(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Blocking: asks for the Twilio access token (7) or reports the registration result (8). Null
     * when the server could not be reached or its answer not read.
     */
    public TokenResData requestSyncToken(int reqtype, Object reqData) {
        return (TokenResData) requestSyncApiServer(reqtype, reqData, TokenResData.class);
    }

    /**
     * The same request in the background; the listener gets the request type and the response
     * (null on failure) on the main thread.
     */
    public void requestAsyncToken(int reqtype, Object reqData, TwilioApiListener listener) {
        new ApiRequestTask<>(this, reqtype, reqData, TokenResData.class, resData -> {
            if (listener != null) listener.onRequestCompleted(reqtype, resData);
        }).start();
    }

    /**
     * Reports the Twilio registration result (8) for the stored device without waiting for the
     * answer: "1" when registered, else "-1" with the error text. Nothing is sent before the
     * device is registered (no stored sequence numbers).
     */
    public void simpleAsyncSend(boolean registered, String errorMessage) {
        SettingsStore settingsStore = new SettingsStore(context);
        String custSeq = settingsStore.getString("preference_cust_seq", null);
        String devSeq = settingsStore.getString("preference_device_seq", null);
        if (TextUtils.isEmpty(custSeq) || TextUtils.isEmpty(devSeq))
            return;

        RegistReqData reqData = new RegistReqData();
        reqData.setCustSeq(Long.parseLong(custSeq));
        reqData.setDeviceSeq(Long.parseLong(devSeq));
        reqData.setPushToken(FcmTokenHelper.getStoredToken(context));
        reqData.setResultCode(registered ? "1" : "-1");
        reqData.setResultMessage(registered || errorMessage == null ? " " : errorMessage);
        requestAsyncToken(SEND_REGIST_RESULT, reqData, null);
    }
}
