package com.telsarix.v3esandroid.notimgr;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.telsarix.v3esandroid.R;

/**
 * The app's two notification channels: "real_time_service" for the real-time protection service's
 * ongoing notice and "etc" for every other notice.
 */
public class NotificationChannels {
    public static final String REAL_TIME_SERVICE = "real_time_service";
    public static final String ETC = "etc";

    private final Context context;

    public NotificationChannels(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void createChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel realTime = new NotificationChannel(REAL_TIME_SERVICE,
                context.getString(R.string.channel_real_time_service), NotificationManager.IMPORTANCE_LOW);
        realTime.setShowBadge(false);
        nm.createNotificationChannel(realTime);
        nm.createNotificationChannel(new NotificationChannel(ETC,
                context.getString(R.string.channel_etc), NotificationManager.IMPORTANCE_HIGH));
    }

    public boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** False when the channel does not exist or the user has turned it off. */
    public boolean isChannelEnabled(String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = nm.getNotificationChannel(channelId);
        return channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }
}
