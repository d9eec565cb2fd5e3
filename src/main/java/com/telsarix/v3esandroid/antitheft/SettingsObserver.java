package com.telsarix.v3esandroid.antitheft;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Watches Settings.System while the alarm or siren sounds: a volume change made on the device is
 * undone, so the alarm stream stays at full volume.
 */
public class SettingsObserver extends ContentObserver {
    private final AudioManager audioManager;

    public SettingsObserver(Context context, Handler handler) {
        super(handler);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != max) {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, max, 0);
        }
    }
}
