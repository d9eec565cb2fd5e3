/*
 * Groups three string preferences (a CA value, certificate info and a certificate path), each a
 * PrefStringStore on the same private preferences file under its own key.
 */
package app.vpn.data

import android.content.Context

/**
 * cert information 을 prefernce 정보 형태로 저장
 */
internal class CertInfoStore(context: Context) {

    companion object {
        /**
         * The file name and certInfoKey share a value without clashing, since file names and keys
         * are separate namespaces.
         */
        private const val certInfoFileName = "TELSARIX_VPN_CERT_INFO"
        private const val caKey = "TELSARIX_VPN_CA"
        private const val certInfoKey = "TELSARIX_VPN_CERT_INFO"
        private const val certPathKey = "TELSARIX_VPN_CERT_PATH"
    }

    val caStore = PrefStringStore(context, certInfoFileName, caKey)
    val certInfoStore = PrefStringStore(context, certInfoFileName, certInfoKey)
    val certPathStore = PrefStringStore(context, certInfoFileName, certPathKey)
}
