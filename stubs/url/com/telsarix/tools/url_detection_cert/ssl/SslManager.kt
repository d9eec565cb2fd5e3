// Stand-in for the in-house TLS helper library com.telsarix.tools.url_detection_cert (not in the
// tree): prepares the security providers the CA code needs. Written from its callers.
package com.telsarix.tools.url_detection_cert.ssl

import org.bouncycastle.jce.provider.BouncyCastleProvider
import java.security.Security

object SslManager {
    /** Registers BouncyCastle once (it signs the CA); safe to call repeatedly. */
    @JvmStatic
    fun prepare() {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(BouncyCastleProvider())
        }
    }
}
