package com.telsarix.enginesdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of upload bodies (AES/CBC/PKCS5 with the session key and IV) and Base64.
 */
public final class CryptoHelper {

    private CryptoHelper() {
    }

    public static final class Codec {

        private Codec() {
        }

        public static byte[] encryptBytes(byte[] data, byte[] key, byte[] iv) throws Exception {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        }

        public static byte[] encrypt(String text, byte[] key, byte[] iv) throws Exception {
            return encryptBytes(text.getBytes(StandardCharsets.UTF_8), key, iv);
        }

        public static byte[] encryptText(String text, byte[] key, byte[] iv) throws Exception {
            return encrypt(text, key, iv);
        }

        /** Base64 without line breaks. */
        public static byte[] encode(byte[] data) {
            return Base64.encode(data, Base64.NO_WRAP);
        }
    }
}
