package com.telsarix.v3esandroid.notimgr;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The "ignore" action of a notice: dismisses the notice posted with id 1105 under the tag the
 * intent carries in "noti.id".
 */
public class NotificationIgnoreReceiver extends BroadcastReceiver {
    public static final String EXTRA_NOTI_ID = "noti.id";

    @Override
    public void onReceive(Context context, Intent intent) {
        String tag = intent.getStringExtra(EXTRA_NOTI_ID);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(tag, NotificationSender.NOTICE_ID);
    }
}
