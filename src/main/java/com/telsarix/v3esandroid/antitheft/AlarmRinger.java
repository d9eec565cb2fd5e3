/*
 * Plays a looping alarm sound at full alarm-stream volume together with a 30-second vibration,
 * then puts the phone's audio settings back. start() saves the audio mode, ringer mode and alarm
 * volume and raises the volume in prepareAudio(). It then begins asynchronous loading of the
 * sound, starts the vibrator and posts a timeout task on the handler. onPrepared() starts the
 * sound, sets playing and registers the settings observer. stop() releases the player, cancels
 * vibration, restores the saved values and removes the pending timeout.
 */
package com.telsarix.v3esandroid.antitheft;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.antitheft.listener.AlarmStopListener;
import com.telsarix.v3esandroid.antitheft.runnable.ListenerRunnable;

import java.io.IOException;

public class AlarmRinger implements AlarmStopListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private Context context;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private AlarmStopListener callback;
    private boolean playing = false;
    private AudioManager audioManager;
    private int savedAudioMode;
    private int savedRingerMode;
    private int savedVolume;
    private SettingsObserver settingsObserver;
    private ListenerRunnable timeoutTask;
    /**
     * 30 000 ms, used both as the vibration length and as the delay before the timeout task runs.
     */
    private static final int ALARM_TIMEOUT = 30 * 1000;
    private Handler handler;


    public AlarmRinger(Context ctx, AlarmStopListener callback) {
        context = ctx;
        this.callback = callback;
        // The handler is bound to the looper of the thread that builds this object; the timeout
        // task and the settings observer both run on it.
        handler = new Handler();
    }

    private void prepareAudio() {
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // These three saved values are written back in stop(), which reads audioManager and so
        // expects start() to have run first.
        savedAudioMode = audioManager.getMode();
        savedRingerMode = audioManager.getRingerMode();
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        settingsObserver = new SettingsObserver(context, handler);

        // Flag 0 changes the volume without showing the system volume UI.
        audioManager.setStreamVolume(
                AudioManager.STREAM_ALARM,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                0);
        // Changing the ringer mode while Do Not Disturb is on can throw SecurityException without
        // notification-policy access, so the change is skipped unless access is granted.
        if (AntiTheftHelper.isNotificationPolicyGranted(context)) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    private void startPlayback() {
        mediaPlayer = new MediaPlayer();
        AssetFileDescriptor afd = null;
        try {
            afd = context.getResources().openRawResourceFd(AppResources.RawResourceIds.alarmSound);
            // Returning here leaves an unprepared player, so onPrepared never runs and playing
            // stays false.
            if (afd == null) {
                return;
            }
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // MediaPlayer keeps its own reference after setDataSource, so the descriptor can be
            // closed straight away.
            afd.close();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            // Returns at once; onPrepared or onError is called later, and playing turns true only
            // in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startVibration() {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration lasts exactly as long as the timeout delay, so both end together.
        vibrator.vibrate(ALARM_TIMEOUT);
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void onStop() {
        // Clears the flag and forwards to the outer callback; it does not call stop() itself.
        playing = false;
        callback.onStop();
    }

    public void start() {
        // playing is set only by onPrepared, so this check returns early only once the sound has
        // actually started.
        if (playing) {
            return;
        }
        prepareAudio();
        startPlayback();
        startVibration();
        // The task is built with the outer callback, not with this object; stop() removes it if it
        // has not yet run.
        timeoutTask = new ListenerRunnable(callback);
        handler.postDelayed(timeoutTask, ALARM_TIMEOUT);
    }

    public void stop() {
        try {
            try {
                // stop() throws IllegalStateException when the player never reached a prepared or
                // started state; that is ignored so release() still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mediaPlayer.release();
            vibrator.cancel();
        } catch (Exception e) {
        }

        context.getContentResolver().unregisterContentObserver(settingsObserver);
        audioManager.setMode(savedAudioMode);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
        if (AntiTheftHelper.isNotificationPolicyGranted(context)) {
            audioManager.setRingerMode(savedRingerMode);
        }

        playing = false;
        // Removing the task keeps it from firing after a manual stop.
        handler.removeCallbacks(timeoutTask);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Tears everything down and restores audio; returning false reports the error as
        // unhandled.
        stop();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        try {
            mediaPlayer.start();
            playing = true;
            // The observer is registered only after playback starts; true also watches every URI
            // below Settings.System.
            context.getContentResolver().registerContentObserver(
                    android.provider.Settings.System.CONTENT_URI, true,
                    settingsObserver);
        } catch (Exception ex) {
            playing = false;
        }
    }

}
