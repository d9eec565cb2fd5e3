// Stand-in for the in-house TLS helper library com.telsarix.tools.url_detection_cert (not in the
// tree): loads the VPN CA (key and certificate) from its PKCS12 file. Written from its callers.
package com.telsarix.tools.url_detection_cert.ssl

import keystore.Credentials
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate

class SslCertificate private constructor(val privateKey: PrivateKey, val caCertificate: X509Certificate) {
    companion object {
        @JvmStatic
        @Throws(GeneralSecurityException::class, IOException::class)
        fun load(file: File, credentials: Credentials): SslCertificate {
            val keyStore = KeyStore.getInstance("PKCS12")
            FileInputStream(file).use { keyStore.load(it, credentials.password) }
            val key = keyStore.getKey(credentials.alias, credentials.password) as? PrivateKey
                ?: throw GeneralSecurityException("no key under ${credentials.alias}")
            val certificate = keyStore.getCertificate(credentials.alias) as X509Certificate
            return SslCertificate(key, certificate)
        }
    }
}
