package com.telsarix.msgclient.parser

import com.telsarix.msgclient.security.CryptoUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class ContentsParser2Test {
    private val parser = ContentsParser2()

    @Test
    fun maskUrls_hidesTheStartOfEachUrl() {
        assertEquals(
            "see http://*****.example/a and *****k.example",
            parser.maskUrls("see http://phish.example/a and www.ok.example")
        )
    }

    @Test
    fun extractContacts_dropsMailAddressesAndEncryptsTheText() {
        val text = "mail kim@mail.example or visit http://phish.example/x"
        val parsed = parser.extractContacts(text)
        assertEquals(listOf("http://phish.example/x"), parsed.urls)
        // The built-in key is the hex of the key parts C, B and A.
        val key = (String.format("%x", CryptoUtils.PART_C) + String.format("%x", CryptoUtils.PART_B) +
            String.format("%x", CryptoUtils.PART_A)).toByteArray()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(key.copyOf(16)))
        val bytes = parsed.encryptedContacts!!.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        assertEquals(text, String(cipher.doFinal(bytes)))
    }
}
