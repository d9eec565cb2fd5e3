/*
 * Clears the local voice registration state and asks the Twilio Voice SDK to unregister the device
 * through the FCM channel. The stored token is read first, then the registration flag, time and
 * token are reset before the SDK call, so local state is cleared whatever the SDK does. The work
 * is marked successful at once, and the SDK callbacks report success too.
 */
package com.telsarix.v3esandroid.antitheft.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.google.common.util.concurrent.ListenableFuture;
import com.twilio.voice.RegistrationException;
import com.twilio.voice.UnregistrationListener;
import com.twilio.voice.Voice;

/**
 * Twilio 등록 해제 시 필요한 워커
 * 요청 후 따로 응답을 처리하지 않음
 */
public class TwilioUnregisterWorker extends ListenableWorker
{
    public TwilioUnregisterWorker(@NonNull Context context, @NonNull WorkerParameters params)
    {
        super(context, params);
    }

    /**
     * 요청 시작 동작
     */
    @Override
    @NonNull
    public ListenableFuture<Result> startWork()
    {
        SettableFuture<Result> data = SettableFuture.create();
        //생성된 Twilio 토큰과 FCM 토큰을 이용하여 등록 해제
        String twilioToken = DeviceInfo.getTwilioNumber(getApplicationContext());

        SettingsStore settingManager = new SettingsStore(getApplicationContext());
        settingManager.putBoolean("AT_VOIP_REGISTED", false);
        // A time of 0 stands for no registration. TwilioRegisterWorker writes the real time on
        // success.
        settingManager.putLong("AT_VOIP_REGISTER_TIME", 0L);
        DeviceInfo.setTwilioNumber(getApplicationContext(), "");

        Voice.unregister(twilioToken, Voice.RegistrationChannel.FCM
                , com.telsarix.v3esandroid.google.fcm.FcmTokenHelper.getStoredToken(getApplicationContext()), new UnregistrationListener() {
                    @Override
                    public void onUnregistered(@NonNull String accessToken, @NonNull String fcmToken) {
                        //성공 시 따로 처리하지 않음
                        data.set(Result.success());
                    }

                    @Override
                    public void onError(@NonNull RegistrationException error, @NonNull String accessToken, @NonNull String fcmToken) {
                        //실패 시 따로 처리하지 않음
                        data.set(Result.success());
                    }
                });

        // The work completes here without waiting for the SDK callbacks.
        data.set(Result.success());
        return data;
    }
}
