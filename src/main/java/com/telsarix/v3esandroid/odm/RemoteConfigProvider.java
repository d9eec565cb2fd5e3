package com.telsarix.v3esandroid.odm;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * A subclass applies fetched remote config values to the app and names the thirteen keys it reads.
 * In notifyMessage, only the message parameter is @Nullable; every other parameter is @NotNull.
 */
abstract public class RemoteConfigProvider {
    abstract public void applyRemoteConfig(@NotNull Context context, @NotNull FirebaseRemoteConfig firebaseRemoteConfig);

    abstract @NotNull public String getPrimaryKey();

    abstract @NotNull public String getSecondaryKey();

    abstract @NotNull public String getTertiaryKey();

    abstract @NotNull public String getQuaternaryKey();

    abstract @NotNull public String getFifthKey();

    abstract @NotNull public String getSixthKey();

    abstract @NotNull public String getSeventhKey();

    abstract @NotNull public String getEighthKey();

    abstract @NotNull public String getNinthKey();

    abstract @NotNull public String getTenthKey();

    abstract @NotNull public String getEleventhKey();

    abstract @NotNull public String getTwelfthKey();

    abstract @NotNull public String getThirteenthKey();

    abstract public void notifyMessage(@NotNull Context context, @Nullable String message);
}
