/*
 * Keeps a serial number, a VpnCertificateInfo and a CertificateLocation, each encrypted with
 * KeyStoreCryptor in its own slot of CertInfoStore. Each setter turns its value into a string,
 * encrypts it and stores it; the serial is written as decimal text and the other two as JSON. Each
 * getter loads, decrypts and parses the value, and returns null when its slot is empty. Each clear
 * method empties one slot without touching the other two.
 */
package com.telsarix.mobileurldetection.vpn.certification

import android.content.Context
import app.vpn.data.CertInfoStore
import app.vpn.data.KeyStoreCryptor
import com.telsarix.mobileurldetection.vpn.data.model.CertificateLocation
import java.math.BigInteger

internal class VpnCertificateStore(context: Context) {

    private val secureStore = CertInfoStore(context)
    private val cipher: KeyStoreCryptor = KeyStoreCryptor(context)

    fun clearSerial() {
        secureStore.caStore.clear()
    }

    fun clearCertificate() {
        secureStore.certInfoStore.clear()
    }

    fun clearAccount() {
        secureStore.certPathStore.clear()
    }

    fun getSerial(): BigInteger? {
        val encrypted = secureStore.caStore.load() ?: return null
        val decrypted = cipher.decrypt(encrypted)
        // BigInteger(String) parses decimal text, which matches the toString used by setSerial;
        // for example, 255 is stored as the text 255 and read back as 255.
        return BigInteger(decrypted)
    }

    fun getCertificate(): VpnCertificateInfo? {
        val encrypted = secureStore.certInfoStore.load() ?: return null
        val decrypted = cipher.decrypt(encrypted)
        return VpnCertificateInfo.fromJson(decrypted)
    }

    fun getAccount(): CertificateLocation? {
        val encrypted = secureStore.certPathStore.load() ?: return null
        val decrypted = cipher.decrypt(encrypted)
        return CertificateLocation.fromJson(decrypted)
    }

    fun setSerial(value: BigInteger) {
        secureStore.caStore.store(cipher.encrypt(value.toString()))
    }

    fun setCertificate(value: VpnCertificateInfo) {
        secureStore.certInfoStore.store(cipher.encrypt(value.toJson()))
    }

    fun setAccount(value: CertificateLocation) {
        secureStore.certPathStore.store(cipher.encrypt(value.toJson()))
    }
}
