/*
 * Performs one authentication call off the main thread and delivers the bound AuthResData to an
 * AuthApiListener. doInBackground returns the raw response from HttpConnMgr. onPostExecute decodes
 * it, replaces an empty-string data value with an empty object, binds the JSON with Gson and
 * reports it under the request's reqtype. A null response or any exception on the way is reported
 * as an AuthResData with code "1100". Setting the cancel flag before onPostExecute runs suppresses
 * every callback.
 */
package com.telsarix.v3esandroid.apiserver.auth;

import android.content.Context;
import android.os.AsyncTask;

import com.telsarix.v3esandroid.apiserver.common.NBABase64;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpConnMgr;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.AuthApiListener;
import com.telsarix.v3esandroid.main.AppLogger;
import com.google.gson.GsonBuilder;

public class AuthAsyncTask extends AsyncTask<String, Integer, String> {
    private AuthApiListener authApiListener = null;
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
        AppLogger.log("Auth Result = " + result);

        // Once cancel() has been called, the listener hears nothing, including the error result.
        if( cancelState == true )
            return;
        // 결과 데이터가 null 이면 HTTP 통신 오류로 처리한다.
        try {
            if( result == null ) {
                handleResultError();
                return;
            }
            // base64로 디코딩 한다.

            String jsonResult = NBABase64.decode(result);

            // Both the raw and the decoded body go to AppLogger, so authentication replies appear
            // in the log in full.
            AppLogger.log("auth jsonresult = " + jsonResult );

            // 인증 응답에서 data 가 빈 스트링인 경우
            if( jsonResult.contains("\"data\":\"\"")) {
                jsonResult = jsonResult.replace("\"data\":\"\"", "\"data\":{}");
            }

            // 응답을 객체로 바인딩한다.
            AuthResData resData = new GsonBuilder().disableHtmlEscaping().create().fromJson(jsonResult, AuthResData.class);

            // 데이터 처리 후 리스너에게 전달한다.
            if( authApiListener != null ) {
                authApiListener.onRequestCompleted(httpReqData.reqtype, resData);
            }
        } catch (Exception e) {
            // Failures from decoding, replacement or Gson binding end up here and look the same to
            // the listener as a network failure.
            handleResultError();
        }
    }

    public AuthAsyncTask(Context context, HttpReqData httpReqData, AuthApiListener listener ) {
        this.context = context;
        this.httpReqData = httpReqData;
        this.authApiListener = listener;
    }

    /**
     * Apart from code "1100", every field of this result keeps its default value: null strings and
     * zero numbers.
     */
    private void handleResultError() {
        AuthResData resData = new AuthResData();
        resData.setCode(String.valueOf(1100));

        // 후처리 리스너에 결과를 통보한다.
        if( authApiListener != null ) {
            authApiListener.onRequestCompleted(httpReqData.reqtype, resData);
        }
    }

    /**
     * Only flips the flag read in onPostExecute; the running request is not interrupted, and
     * AsyncTask's own cancel(boolean) is not called.
     */
    public void cancel() {
        cancelState = true;
    }
}
