package certutil

import android.util.Base64
import java.io.Writer
import java.security.cert.Certificate

/**
 * Writes a certificate in PEM form.
 */
object PemWriter {
    fun writePem(certificate: Certificate, writer: Writer, complete: () -> Unit) {
        val body = Base64.encodeToString(certificate.encoded, Base64.NO_WRAP)
        writer.write("-----BEGIN CERTIFICATE-----\n")
        body.chunked(64).forEach { writer.write(it); writer.write("\n") }
        writer.write("-----END CERTIFICATE-----\n")
        writer.flush()
        complete()
    }
}
