/*
 * Reports the device's current position to the remote server in answer to a location request, as a
 * background job whose result is decided later by callbacks. startWork gives up after three
 * attempts and checks location permission, then asks LocationProvider for a fix. The fix goes
 * through onLocationReceived to sendLocation, which builds the report and sends it with
 * requestFeedback, and onServerResponse turns the server's reply into the work result. The future
 * in result and the helper in remoteApi are both created in startWork before any callback can run.
 * sendLocation and onServerResponse both depend on them.
 */
package com.telsarix.v3esandroid.antitheft.worker;

import android.content.Context;
import android.location.Location;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.telsarix.v3esandroid.antitheft.ATCommandService;
import com.telsarix.v3esandroid.antitheft.AntiTheftHelper;
import com.telsarix.v3esandroid.antitheft.location.LocationProvider;
import com.telsarix.v3esandroid.apiserver.RemoteApiHelper;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.apiserver.remote.RCReqData;
import com.telsarix.v3esandroid.apiserver.remote.array.position;
import com.telsarix.v3esandroid.main.AppLogger;
import com.telsarix.v3esandroid.odm.OdmProvider;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * 위치요청에 대한 장비 위치 전송의 워커
 * 모든 워커가 동일
 * 객체 생성 -> 서버 호출 -> 서버 콜백 처리
 */
public class FindLocationWorker extends ListenableWorker
{
    /**
     * Keys the constructor reads from the work's input data.
     */
    public final static String KEY_TYPE = "PARAM_TYPE";
    public final static String KEY_SEQ = "PARAM_SEQ";
    public final static String KEY_CUST_SEQ = "PARAM_CUST_SEQ";
    public final static String KEY_DEV_SEQ = "PARAM_DEV_SEQ";
    public final static int DEFAULT_LIMIT = 1;

    /**
     * Future returned by startWork, created again on each run and completed either by an early
     * exit in startWork or by onServerResponse.
     */
    private SettableFuture<ListenableWorker.Result> result;

    private RemoteApiHelper remoteApi;

    private long controlSeq;
    private String custSeq;
    private String devSeq;
    private int type;

    public FindLocationWorker(@NonNull Context context, @NonNull WorkerParameters params)
    {
        super(context, params);
        // If a key is missing, type and controlSeq fall back to -1 and the two sequence strings
        // fall back to null.
        type = params.getInputData().getInt(KEY_TYPE, -1);
        controlSeq = params.getInputData().getLong(KEY_SEQ, -1L);
        custSeq = params.getInputData().getString(KEY_CUST_SEQ);
        devSeq = params.getInputData().getString(KEY_DEV_SEQ);
}
    /**
     * 서버 요청
     * @param type  서버 요청 명령 종류
     * @param obj   서버 요청 데이터
     */
    private void requestFeedback(int type, Object obj)
    {
        // The request returns before the reply arrives, and the lambda hands the code and body to
        // onServerResponse.
        remoteApi.requestAsyncFeedback(type, obj, (resCode, res) -> {
            FindLocationWorker.this.onServerResponse(resCode, res);
        });
    }
    /**
     * 위치 전송
     * @param loc   위치 객체
     */
    private void sendLocation(Location loc)
    {
        RCReqData rcReqData = new RCReqData();
        position pos = new position();
        rcReqData.setPosition(pos);
        // When there is a fix and OdmProvider allows location, the coordinates become decimal
        // strings, e.g. latitude 37.5 is sent as "37.5", with result 0. Otherwise the position
        // stays empty and the result is -1.
        if(loc != null && OdmProvider.Companion.isLocationAllowed())
        {
            pos.setLatitude(Double.toString(loc.getLatitude()));
            pos.setLongitude(Double.toString(loc.getLongitude()));
            rcReqData.setResult(0);
        }
        else
        {
            rcReqData.setResult(-1);
        }
        // controlSeq is sent with every report, including the failure report, so it carries the
        // sequence from the input data back to the server.
        rcReqData.setControlSeq(controlSeq);
        requestFeedback(5, rcReqData);
        AppLogger.log("FindLocationWorker request to server");
    }
    /**
     * WakeLock 획득
     */
    private void acquireWakeLock()
    {
        PowerManager.WakeLock wakeLock;
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired,
        // and the lock is released straight after.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wakeLock.acquire();
        wakeLock.release();
    }
    //위치 정보 받음
    private void onLocationReceived(Location location)
    {
        AppLogger.log("FindLocationWorker get location");
        sendLocation(location);
    }
    /**
     * 서버 응답
     * @param resCode   응답 코드
     * @param resObject 응답 데이터
     */
    private void onServerResponse(int resCode, CommonResData resObject)
    {
        // A missing body or empty code asks WorkManager to retry, which raises getRunAttemptCount
        // for the check in startWork.
        if(resObject == null || TextUtils.isEmpty(resObject.getCode()))
        {
            AppLogger.log("FindLocationWorker server res null or empty -> retry");
            result.set(Result.retry());
            return;
        }
        //서버 응답 코드 처리
        if(!resObject.getCode().equals(Integer.toString(1000)))
        {
            // Codes are compared as strings, so only exactly "1000" succeeds. Any other code, e.g.
            // "1100", ends the work as a failure with no retry.
            AppLogger.log("FindLocationWorker server res not 1000 : " + resObject.getCode());
            ATCommandService.stopIfIdle(getApplicationContext());
            ATCommandService.stopIfIdle(getApplicationContext());
            result.set(Result.failure());
        }
        else
        {
            AppLogger.log("FindLocationWorker success done");
            ATCommandService.stopIfIdle(getApplicationContext());
            result.set(Result.success());
        }
    }

    /**
     * 요청 시작 동작
     */
    @Override
    @NonNull
    public ListenableFuture<Result> startWork()
    {
        AppLogger.log("FindLocationWorker start : " + getRunAttemptCount());
        // A new future on each attempt, because the previous attempt's future is already
        // completed.
        result = SettableFuture.create();
        //최대 시도 시 실패
        if(getRunAttemptCount() >= 3)
        {
            // The attempt count starts at 0, so attempts 0, 1 and 2 run and the third retry (count
            // 3) ends as failure.
            ATCommandService.stopIfIdle(getApplicationContext());
            result.set(Result.failure());
            return result;
        }
        //Wake Lock 획득
        acquireWakeLock();
        //위치 정보 객체 생성
        LocationProvider locationHelper = new LocationProvider(getApplicationContext());
        // Created before the permission check because the denied path still calls sendLocation,
        // which needs remoteApi.
        remoteApi = new RemoteApiHelper(getApplicationContext());
        //위치 권한 없을 경우 실패
        if(!AntiTheftHelper.hasLocationPermission(getApplicationContext()))
        {
            // Without permission the server still gets a report with result -1, but the work fails
            // at once instead of waiting for the reply.
            sendLocation(null);
            result.set(Result.failure());
            return result;
        }

        // The location arrives asynchronously; the server's answer to the report completes the
        // future in onServerResponse.
        locationHelper.requestLocation(FindLocationWorker.this::onLocationReceived);
        AppLogger.log("FindLocationWorker request find location");
        // Returned still pending; it is completed later by onServerResponse.
        return result;
    }
}
