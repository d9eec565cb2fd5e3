/*
 * Performs one API server call off the main thread and hands the parsed reply to an AVApiListener.
 * doInBackground returns the raw response from HttpConnMgr. onPostExecute then decodes it with
 * NBABase64, parses the JSON into CommonResData with Gson and reports it under the request's
 * reqtype. A null response, or any exception while decoding or parsing, is reported instead as a
 * result carrying code "1100". cancel only sets a flag that suppresses reporting, so the HTTP call
 * itself still runs to completion.
 */
package com.telsarix.v3esandroid.apiserver.antivirus;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.apiserver.common.NBABase64;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpConnMgr;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.AVApiListener;
import com.telsarix.v3esandroid.main.AppLogger;
import com.google.gson.GsonBuilder;

public class AVAsyncTask extends AsyncTask<String, Integer, String> {
    private AVApiListener avApiListener = null;
    private Context context = null;

    private HttpReqData httpReqData = null;
    private boolean cancelState = false;

    @Override
    protected String doInBackground(String... params) {
        String httpResult = HttpConnMgr.requestApiServer(context, httpReqData);

        return httpResult;
    }

    @Override
    protected void onPostExecute(String result) {
        AppLogger.log("info Result = " + result);

        // After cancel(), no callback is made at all, not even the error callback.
        if (cancelState == true) return;

        try {
            if (result == null) {
                handleResultError();
                return;
            }

            String jsonResult = NBABase64.decode(result);

            AppLogger.log("info jsonresult = " + jsonResult );

            // An empty-string data value is rewritten to an empty object before binding, so Gson
            // sees an object there, e.g. {"code":"0","data":""} becomes {"code":"0","data":{}}.
            if( jsonResult.contains("\"data\":\"\"")) {
                jsonResult = jsonResult.replace("\"data\":\"\"", "\"data\":{}");
            }

            CommonResData resData = new GsonBuilder().disableHtmlEscaping().create().fromJson(jsonResult, CommonResData.class);

            if( avApiListener != null ) {
                avApiListener.onRequestCompleted(httpReqData.reqtype, resData);
            }
        } catch (Exception e) {
            // Any decode, replace or Gson failure is reported exactly like a null response.
            handleResultError();
        }
    }

    public AVAsyncTask(Context context, HttpReqData httpReqData, AVApiListener listener ) {
        this.context = context;
        this.httpReqData = httpReqData;
        this.avApiListener = listener;
    }

    /**
     * The error result is created as an AuthResData but delivered as CommonResData, with only code
     * set to "1100".
     */
    private void handleResultError() {
        CommonResData resData = new AuthResData();
        resData.setCode(String.valueOf(1100));

        if( avApiListener != null ) {
            avApiListener.onRequestCompleted(httpReqData.reqtype, resData);
        }
    }

    public void cancel() {
        cancelState = true;
    }
}
