package com.telsarix.v3esandroid.odm;

import R3.l_2;
import R3.m_2;

import android.content.Context;

import com.google.firebase.remoteconfig.p_2;

/**
 * A subclass applies fetched remote config values to the app and names the thirteen keys it reads.
 * In notifyMessage, only the message parameter carries m_2; every other parameter carries l_2.
 */
abstract public class RemoteConfigProvider {
    abstract public void applyRemoteConfig(@l_2 Context context, @l_2 p_2 firebaseRemoteConfig);

    abstract @l_2 public String getPrimaryKey();

    abstract @l_2 public String getSecondaryKey();

    abstract @l_2 public String getTertiaryKey();

    abstract @l_2 public String getQuaternaryKey();

    abstract @l_2 public String getFifthKey();

    abstract @l_2 public String getSixthKey();

    abstract @l_2 public String getSeventhKey();

    abstract @l_2 public String getEighthKey();

    abstract @l_2 public String getNinthKey();

    abstract @l_2 public String getTenthKey();

    abstract @l_2 public String getEleventhKey();

    abstract @l_2 public String getTwelfthKey();

    abstract @l_2 public String getThirteenthKey();

    abstract public void notifyMessage(@l_2 Context context, @m_2 String message);
}
