package com.telsarix.v3esandroid.apiserver;

import android.os.AsyncTask;

/**
 * Runs one API request of a helper off the main thread and hands the decoded response (null when
 * the server could not be reached or its answer not decoded) to the callback on the main thread.
 */
class ApiRequestTask<T> extends AsyncTask<Void, Void, T> {
    interface Callback<T> {
        void onDone(T resData);
    }

    private final BaseApiHelper helper;
    private final int reqType;
    private final Object reqBody;
    private final Class<T> resClass;
    private final Callback<T> callback;

    ApiRequestTask(BaseApiHelper helper, int reqType, Object reqBody, Class<T> resClass, Callback<T> callback) {
        this.helper = helper;
        this.reqType = reqType;
        this.reqBody = reqBody;
        this.resClass = resClass;
        this.callback = callback;
    }

    void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected T doInBackground(Void... params) {
        return resClass.cast(helper.requestSyncApiServer(reqType, reqBody, resClass));
    }

    @Override
    protected void onPostExecute(T resData) {
        if (callback != null) {
            callback.onDone(resData);
        }
    }
}
