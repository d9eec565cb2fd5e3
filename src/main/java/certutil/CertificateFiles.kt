package certutil

import files.FileExtension
import keystore.Credentials
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.BasicConstraints
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.KeyUsage
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.io.File
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.Date
import java.util.UUID

/**
 * Makes the VPN's CA (a self-signed RSA certificate in a PKCS12 key store) and finds its files.
 */
object CertificateFiles {
    private const val CA_SUBJECT = "CN=Shieldwave VPN CA, O=Shieldwave"
    private const val DAY_MS = 24L * 60 * 60 * 1000

    class KeyStoreSource(val serialNumber: BigInteger, val keyStore: KeyStore)

    fun generateAlias(): String = "vpnca_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12)

    fun generatePassword(): String = UUID.randomUUID().toString().replace("-", "")

    /** A CA valid for validityDays (one year when not positive), stored under the credentials. */
    fun createKeyStoreSource(credentials: Credentials, validityDays: Int): KeyStoreSource {
        val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val serial = BigInteger(64, SecureRandom()).abs()
        val now = System.currentTimeMillis()
        val days = if (validityDays > 0) validityDays else 365
        val name = X500Name(CA_SUBJECT)
        val builder = JcaX509v3CertificateBuilder(
            name, serial, Date(now - DAY_MS), Date(now + days * DAY_MS), name, keyPair.public
        )
            .addExtension(Extension.basicConstraints, true, BasicConstraints(true))
            .addExtension(Extension.keyUsage, true, KeyUsage(KeyUsage.keyCertSign or KeyUsage.cRLSign or KeyUsage.digitalSignature))
        val signer = JcaContentSignerBuilder("SHA256withRSA").build(keyPair.private)
        val certificate: X509Certificate = JcaX509CertificateConverter().getCertificate(builder.build(signer))
        val keyStore = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        keyStore.setKeyEntry(credentials.alias, keyPair.private, credentials.password, arrayOf(certificate))
        return KeyStoreSource(serial, keyStore)
    }

    /** True when a CA with this serial is in the device's trusted store (the user installed it). */
    fun isValidSerial(serial: BigInteger): Boolean = try {
        val store = KeyStore.getInstance("AndroidCAStore").apply { load(null, null) }
        store.aliases().toList().any { (store.getCertificate(it) as? X509Certificate)?.serialNumber == serial }
    } catch (e: Exception) {
        false
    }

    fun getFile(directory: File, alias: String, extension: FileExtension): File =
        File(directory, "$alias${extension.suffix}")
}
