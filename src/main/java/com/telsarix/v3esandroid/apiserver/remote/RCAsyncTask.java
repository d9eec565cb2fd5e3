package com.telsarix.v3esandroid.apiserver.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.apiserver.common.NBABase64;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpConnMgr;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.RemoteApiListener;
import com.telsarix.v3esandroid.main.AppLogger;
import com.google.gson.GsonBuilder;

/**
 * Sends one remote-control result off the main thread and hands the decoded CommonResData to the
 * listener (code 1100 when the request or the decoding failed). The listener may be null.
 */
public class RCAsyncTask extends AsyncTask<String, Integer, String> {
    private RemoteApiListener remoteApiListener = null;
    private Context context = null;
    private HttpReqData httpReqData = null;
    private boolean cancelState = false;

    public RCAsyncTask(Context context, HttpReqData httpReqData, RemoteApiListener listener) {
        this.context = context;
        this.httpReqData = httpReqData;
        this.remoteApiListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        return HttpConnMgr.requestApiServer(context, httpReqData);
    }

    @Override
    protected void onPostExecute(String result) {
        AppLogger.log("remote Result = " + result);
        if (cancelState) return;
        try {
            if (result == null) {
                handleResultError();
                return;
            }
            String jsonResult = NBABase64.decode(result);
            if (jsonResult.contains("\"data\":\"\"")) {
                jsonResult = jsonResult.replace("\"data\":\"\"", "\"data\":{}");
            }
            CommonResData resData = new GsonBuilder().disableHtmlEscaping().create().fromJson(jsonResult, CommonResData.class);
            if (remoteApiListener != null) {
                remoteApiListener.onRequestCompleted(httpReqData.reqtype, resData);
            }
        } catch (Exception e) {
            handleResultError();
        }
    }

    private void handleResultError() {
        CommonResData resData = new CommonResData();
        resData.setCode(String.valueOf(1100));
        if (remoteApiListener != null) {
            remoteApiListener.onRequestCompleted(httpReqData.reqtype, resData);
        }
    }

    public void cancel() {
        cancelState = true;
    }
}
