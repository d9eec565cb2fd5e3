/*
 * Builds remote-control requests and sends them to the API server on AsyncTask's shared thread
 * pool. Each request object is turned into HttpReqData by the inherited getHttpReqData, and a null
 * result stops the send silently. The simpleAsyncSend path starts a new RCAsyncTask with no
 * listener and keeps no reference to it. requestAsyncFeedback keeps one tracked task in
 * rcAsyncTask and cancels the previous one before starting the next.
 */
package com.telsarix.v3esandroid.apiserver;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.RemoteApiListener;
import com.telsarix.v3esandroid.apiserver.remote.RCAsyncTask;
import com.telsarix.v3esandroid.apiserver.remote.RCReqData;
import com.telsarix.v3esandroid.auth.DeviceInfo;

// 리모트 콘트롤 Api 처리 객체
public class RemoteApiHelper extends BaseApiHelper {
    private Context context = null;
    /**
     * Holds only the task started by requestAsyncFeedback; tasks from simpleAsyncSend are never
     * stored here, so cancelAsync cannot reach them.
     */
    private RCAsyncTask rcAsyncTask = null;

    // 결과를 전송하는 메소드 (리스너 사용 없이 비동기 처리 함)
    public void simpleAsyncSend(long controlseq, int result) {
        RCReqData rcReqData = new RCReqData();
        rcReqData.setControlSeq( controlseq );
        rcReqData.setResult(result);
        // The engine version is read from the device at send time and attached to every result
        // report.
        String engineVersion =  DeviceInfo.getEngineVersion(context);
        rcReqData.setEngineVersion(engineVersion);

        simpleAsyncSend(rcReqData);
    }

    /**
     * Every RCReqData sent this way goes out as request type 5.
     */
    public void simpleAsyncSend(RCReqData rcReqData) {
        HttpReqData httpReqData = getHttpReqData(5, rcReqData);

        if (httpReqData == null)
            return;

        // 결과 처리를 위한 리스너 없이 전송함.
        new RCAsyncTask(context, httpReqData, null ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public RemoteApiHelper(Context context ) {
        super(context);
        this.context = context;
    }

    public void cancelAsync() {
        if (rcAsyncTask == null) return;
        rcAsyncTask.cancel();
    }

    /**
     * Returns -1 when reqData or listener is null or getHttpReqData yields null, and 0 once the
     * task is queued; the server's answer arrives later through the listener.
     */
    public int requestAsyncFeedback(int reqtype, Object reqData, RemoteApiListener listener) {
        if (reqData == null || listener == null) {
            return -1;
        }

        HttpReqData httpReqData = getHttpReqData(reqtype, reqData);

        if (httpReqData == null)
            return -1;

        // A newer request supersedes the older one: the old task's cancel() is called and its
        // reference dropped before the new task is stored.
        if (rcAsyncTask != null) {
            cancelAsync();
            rcAsyncTask = null;
        }

        rcAsyncTask = new RCAsyncTask(context, httpReqData, listener );
        rcAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return 0;
    }
}
