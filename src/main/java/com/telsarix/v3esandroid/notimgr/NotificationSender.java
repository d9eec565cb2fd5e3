package com.telsarix.v3esandroid.notimgr;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.main.AppConstants;

/**
 * Posts a text notice on the "etc" channel under id 1105 and the given tag, so a later notice with
 * the same tag replaces it. A tap opens the app. A notice that requires the user's action is posted
 * at high priority and stays until the user taps it; the others can be swiped away.
 */
public class NotificationSender {
    public static final int NOTICE_ID = 1105;

    public void send(Context context, String tag, String content, boolean requiredUserAction) {
        String title = context.getString(R.string.notitle);
        PendingIntent contentIntent = AppConstants.createLauncherPendingIntent(context,
                (int) System.currentTimeMillis(), PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "etc")
                .setSmallIcon(R.drawable.status_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(content))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setOngoing(requiredUserAction)
                .setPriority(requiredUserAction ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(tag, NOTICE_ID, builder.build());
    }
}
