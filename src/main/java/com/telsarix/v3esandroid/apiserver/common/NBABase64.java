package com.telsarix.v3esandroid.apiserver.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The text encoding of the API protocol: request bodies and responses travel as Base64 of their
 * UTF-8 JSON, in one line.
 */
public class NBABase64 {
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        return new String(Base64.decode(text.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
