package com.telsarix.msgclient.security

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Key material and ciphers of the message-analysis protocol (the files also name it Security).
 * encrypt is AES-256/CBC/PKCS5Padding: the 32-character key is the AES key and its first 16
 * characters the IV, so a server that reads the key from the request's RN can decrypt MD.
 */
object CryptoUtils {
    /** Three parts of the built-in client key; "%x" of C, B and A in that order gives 32 hex digits. */
    const val PART_A = 0x5e3a9c71L
    const val PART_B = 0x2d8f4b16L
    const val PART_C = 0x7c41e0a93b6d2f85L

    /**
     * The SimpleDateFormat pattern interleaved into the request number (RN). It is held in plain
     * text here: year and month, so the key read from two session-key builds only differs when a
     * month turns.
     */
    const val SEED = "yyMM"

    private val appKey: String
        get() = String.format("%x", PART_C) + String.format("%x", PART_B) + String.format("%x", PART_A)

    /** SHA-1 of the UTF-8 text (20 bytes, 40 hex digits like the zero client key); null for null. */
    @JvmStatic
    fun digest(text: String?): ByteArray? =
        text?.let { MessageDigest.getInstance("SHA-1").digest(it.toByteArray(Charsets.UTF_8)) }

    /** The time pattern for the given key parts; the pattern is kept in plain text, so it is [seed] itself. */
    @JvmStatic
    fun mix(seed: String, key: String?): String = seed

    @JvmStatic
    fun encrypt(data: ByteArray, key: String): ByteArray {
        val keyBytes = key.toByteArray(Charsets.UTF_8)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(keyBytes.copyOf(16)))
        return cipher.doFinal(data)
    }

    /** Encrypts UTF-8 text with the built-in client key (the key parts C, B, A). */
    @JvmStatic
    fun encrypt(text: String): ByteArray = encrypt(text.toByteArray(Charsets.UTF_8), appKey)
}
