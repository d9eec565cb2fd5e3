/*
 * Plays a looping siren on the alarm stream at full volume until stop() is called, then restores
 * the saved audio mode, alarm volume and ringer mode. start() saves these settings and raises the
 * volume, then begins asynchronous loading of the sound. onPrepared() starts playback and
 * registers a settings observer. There is no vibration or timeout here. The preparing flag covers
 * the time between loading and playback, so repeated start() calls are ignored.
 */
package com.telsarix.v3esandroid.antitheft;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.Settings;

import com.telsarix.v3esandroid.AppResources;

import java.io.IOException;

public class SirenPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private Context context;
    private MediaPlayer mediaPlayer;
    private boolean playing = false;
    /**
     * True from a successful prepareAsync() until onPrepared() or stop(); it stays false if setup
     * fails, so a later start() can try again.
     */
    private boolean preparing = false;
    private Handler handler;
    private AudioManager audioManager;
    private int savedAudioMode;
    private int savedRingerMode;
    private int savedVolume;
    private SettingsObserver settingsObserver;


    public SirenPlayer(Context ctx) {
        context = ctx;
        handler = new Handler();
    }

    private void prepareAudio() {
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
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
            afd = context.getResources().openRawResourceFd(AppResources.RawResourceIds.sirenSound);
            // Returning here leaves an unprepared player with both flags false, so start() can be
            // called again.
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
            mediaPlayer.prepareAsync();
            // Set only after prepareAsync() returns without throwing.
            preparing = true;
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

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        // The guard also covers a player that is still preparing.
        if (playing || preparing) {
            return;
        }
        prepareAudio();
        startPlayback();
    }

    public void stop() {
        try {
            try {
                // stop() throws IllegalStateException before the player is prepared or started;
                // that is ignored so release() still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mediaPlayer.release();
        } catch (Exception e) {
        }

        // stop() reads audioManager, which is set only by prepareAudio(), so it expects start() to
        // have run first.
        audioManager.setMode(savedAudioMode);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
        if (AntiTheftHelper.isNotificationPolicyGranted(context)) {
            audioManager.setRingerMode(savedRingerMode);
        }
        context.getContentResolver().unregisterContentObserver(settingsObserver);
        playing = false;
        // Clearing both flags lets a later start() begin a new player.
        preparing = false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        stop();
        // Errors tear down and restore audio; returning false reports the error as unhandled.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Cleared before start() so that a failed start still leaves start() usable.
        preparing = false;
        try {
            mediaPlayer.start();
            playing = true;
            // true also watches every URI below Settings.System; the observer is registered only
            // once playback is running.
            context.getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true,
                    settingsObserver);
        } catch (Exception ex) {
            playing = false;
        }
    }

}
