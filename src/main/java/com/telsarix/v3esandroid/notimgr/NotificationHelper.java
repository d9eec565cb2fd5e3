package com.telsarix.v3esandroid.notimgr;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.main.AppConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts the notices that each have their own id (the remote-command permission notices 1106-1112)
 * on the "etc" channel. The notices posted are remembered, and showNotification() posts the
 * remembered ones again.
 */
public class NotificationHelper {
    private static final Map<Integer, String[]> posted = new LinkedHashMap<>();

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void showNotification(String message, int id) {
        showDetailedNotification(message, null, id);
    }

    /** The detail, when given, shows as the expanded text. */
    public void showDetailedNotification(String message, String detail, int id) {
        synchronized (posted) {
            posted.put(id, new String[]{message, detail});
        }
        String title = context.getString(R.string.notitle);
        PendingIntent contentIntent = AppConstants.createLauncherPendingIntent(context, id,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "etc")
                .setSmallIcon(R.drawable.status_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        if (detail != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(message).bigText(detail));
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, builder.build());
    }

    /** Posts again every notice posted earlier in this process. */
    public void showNotification() {
        Map<Integer, String[]> copy;
        synchronized (posted) {
            copy = new LinkedHashMap<>(posted);
        }
        for (Map.Entry<Integer, String[]> e : copy.entrySet()) {
            showDetailedNotification(e.getValue()[0], e.getValue()[1], e.getKey());
        }
    }
}
