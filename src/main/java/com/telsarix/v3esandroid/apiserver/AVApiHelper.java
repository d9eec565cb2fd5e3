package com.telsarix.v3esandroid.apiserver;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.apiserver.antivirus.AVAsyncTask;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.AVApiListener;

// 안티바이러스 결과(INFO) 전송 Api 처리 객체
public class AVApiHelper extends BaseApiHelper {
    private Context context = null;

    public AVApiHelper(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Sends a scan report (INFO) in the background. The listener, which may be null, gets the
     * decoded response, or code 1100 when the request failed.
     */
    public void requestAsyncInfo(int reqtype, Object reqData, AVApiListener listener) {
        HttpReqData httpReqData = getHttpReqData(reqtype, reqData);
        if (httpReqData == null)
            return;
        new AVAsyncTask(context, httpReqData, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
