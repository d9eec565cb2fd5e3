package com.telsarix.v3esandroid.notimgr;

import android.app.NotificationManager;
import android.content.Context;
import android.util.SparseIntArray;

import com.telsarix.v3esandroid.R;

/**
 * Keeps the results of the app's requests (ids 0, 4, 11; see NotificationIdMapper) and posts or
 * removes the result notice of each under its tag and id 1105.
 */
public class NotificationManagerProvider {
    private static final NotificationManagerProvider INSTANCE = new NotificationManagerProvider();

    /** Request id to its last result. */
    private final SparseIntArray results = new SparseIntArray();

    private NotificationManagerProvider() {
    }

    public static NotificationManagerProvider getInstance() {
        return INSTANCE;
    }

    /** Forgets every stored request result; notices already posted stay. */
    public synchronized void resetRequest(Context context) {
        results.clear();
    }

    /**
     * Stores the request's result and posts its notice, which asks for the user's action. The
     * scanner calls it as a scan starts (request 0, result 1000).
     */
    public synchronized void showRequestResult(Context context, int requestId, int result) {
        results.put(requestId, result);
        String content = context.getString(R.string.nt_request_result, result);
        new NotificationSender().send(context, NotificationIdMapper.getTag(requestId), content, true);
    }

    /** Removes the request's notice and forgets its result. */
    public synchronized void dismissRequest(Context context, int requestId) {
        results.delete(requestId);
        cancelRequestNotice(context, requestId);
    }

    /** Removes the request's notice only. */
    public void cancelRequestNotice(Context context, int requestId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NotificationIdMapper.getTag(requestId), NotificationSender.NOTICE_ID);
    }
}
