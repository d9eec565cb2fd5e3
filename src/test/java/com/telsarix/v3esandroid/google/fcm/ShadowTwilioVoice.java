package com.telsarix.v3esandroid.google.fcm;

import android.content.Context;

import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.MessageListener;
import com.twilio.voice.Voice;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Twilio Voice checks a push in native code, which does not load under Robolectric. This shadow of
 * Voice.handleMessage does what the library does with the push: a call message
 * (twi_message_type "twilio.voice.call") becomes a CallInvite handed to onCallInvite, a cancel
 * message a CancelledCallInvite handed to onCancelledCallInvite, and anything else is not Twilio's
 * (false). Tests that use it run with instrumentedPackages = "com.twilio.voice".
 */
@Implements(Voice.class)
public class ShadowTwilioVoice {
    private static <T> T build(Class<T> type, Map<String, String> data) {
        try {
            Constructor<T> make = type.getDeclaredConstructor(Map.class);
            make.setAccessible(true);
            return make.newInstance(data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static boolean handleMessage(Context context, Map<String, String> data, MessageListener listener) {
        String type = data.get("twi_message_type");
        boolean named = data.get("twi_call_sid") != null && data.get("twi_to") != null;
        if ("twilio.voice.call".equals(type) && named && data.get("twi_from") != null) {
            listener.onCallInvite(build(CallInvite.class, data));
            return true;
        }
        if ("twilio.voice.cancel".equals(type) && named) {
            listener.onCancelledCallInvite(build(CancelledCallInvite.class, data), null);
            return true;
        }
        return false;
    }
}
