package com.telsarix.v3esandroid.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * While the device powers off the radio goes out of service; ignoreEvents keeps
 * ATUsimStateReceiver from taking that for a SIM change.
 */
public class ATPowerRecevier extends BroadcastReceiver {
    public static boolean ignoreEvents = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            ignoreEvents = true;
        }
    }
}
