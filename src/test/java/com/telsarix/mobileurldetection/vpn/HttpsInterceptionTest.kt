package com.telsarix.mobileurldetection.vpn

import android.content.Context
import com.telsarix.mobileurldetection.MobileUrlDetector
import com.telsarix.mobileurldetection.vpn.certification.TestAndroidKeyStore
import com.telsarix.mobileurldetection.vpn.certification.VpnCertificationInstaller
import com.telsarix.mobileurldetection.vpn.data.model.NotificationBuilder
import com.telsarix.mobileurldetection.vpn.data.model.NotificationConfig
import com.telsarix.mobileurldetection.vpn.detector.DetectionThread
import detection.DetectData
import detection.LogCategory
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowVpnService
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory

/** VPN_HTTPS with the local CA: the request inside TLS is read, so its full URL is checked. */
@RunWith(RobolectricTestRunner::class)
class HttpsInterceptionTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val detector = MobileUrlDetector.getInstance()
    private val defaultContext = SSLContext.getDefault()
    private var thread: DetectionThread? = null

    @After
    fun tearDown() {
        SSLContext.setDefault(defaultContext)
        thread?.stopForwarding()
        detector.vpnController.detector.notifyServiceStopped(true)
    }

    private fun trusting(certificate: X509Certificate): SSLContext {
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("ca", certificate) }
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        return SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) }
    }

    /** The real server: TLS on loopback with its own self-signed certificate. */
    private fun server(host: String): Pair<SSLServerSocket, X509Certificate> {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val name = X500Name("CN=$host")
        val cert = JcaX509CertificateConverter().getCertificate(
            JcaX509v3CertificateBuilder(name, BigInteger.TEN, Date(System.currentTimeMillis() - 60_000), Date(System.currentTimeMillis() + 86_400_000L), name, pair.public)
                .addExtension(Extension.subjectAlternativeName, false, GeneralNames(GeneralName(GeneralName.dNSName, host)))
                .build(JcaContentSignerBuilder("SHA256withRSA").build(pair.private))
        )
        val keys = KeyStore.getInstance("PKCS12").apply { load(null, null); setKeyEntry("s", pair.private, CharArray(0), arrayOf(cert)) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, CharArray(0)) }
        val ctx = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        val socket = ctx.serverSocketFactory.createServerSocket(0, 1, InetAddress.getLoopbackAddress()) as SSLServerSocket
        return socket to cert
    }

    /** The browser's TLS to secure.example.test through the VPN, to a real server whose certificate names [host]. */
    private fun browse(host: String, exchange: (SSLSocket, SSLServerSocket, List<DetectData>) -> Unit) {
        TestAndroidKeyStore.install()
        var created = false
        VpnCertificationInstaller.createCertificate(context, 365) { created = true }
        val end = System.currentTimeMillis() + 10_000
        while (!created && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val alias = VpnCertificationInstaller.getCredentials(context).alias
        val ca = File(context.cacheDir, "$alias.pem").inputStream().use {
            CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
        }

        val detected = CopyOnWriteArrayList<DetectData>()
        detector.registerDetectListener { _, data, _ -> detected.add(data) }
        ShadowVpnService.setPrepareResult(null)
        // what VpnChecker does once the CA is installed
        detector.vpnController.detector.startDetection(
            context, LogCategory.VPN_HTTPS,
            NotificationConfig(NotificationBuilder(context).build()), listOf("com.android.chrome")
        )

        val (server, serverCert) = server(host)
        server.use {
            SSLContext.setDefault(trusting(serverCert)) // the platform trusts the real server
            val vpn = DetectionThread(Robolectric.buildService(VpnGuardService::class.java).create().get(), detector.vpnController.detector.vpnConfig)
            thread = vpn
            val proxyPort = vpn.startForwarding()
            vpn.handlePacket(Packets.tcp(Packets.ip(10, 8, 0, 1), 42001, Packets.ip(127, 0, 0, 1), server.localPort, ByteArray(0), 0x02), ByteArrayOutputStream())

            val plain = Socket().apply {
                reuseAddress = true
                bind(InetSocketAddress(InetAddress.getLoopbackAddress(), 42001))
                connect(InetSocketAddress(InetAddress.getLoopbackAddress(), proxyPort), 3000)
            }
            // the browser trusts the local CA (the user installed it)
            val tls = trusting(ca).socketFactory.createSocket(plain, "secure.example.test", 443, true) as SSLSocket
            tls.sslParameters = tls.sslParameters.apply { endpointIdentificationAlgorithm = "HTTPS" }
            tls.use { exchange(tls, server, detected) }
        }
    }

    @Test
    fun urlInsideTlsIsReadThroughTheLocalCa() {
        browse("secure.example.test") { tls, server, detected ->
            val request = "GET /secret?x=1 HTTP/1.1\r\nHost: secure.example.test\r\n\r\n"
            tls.outputStream.write(request.toByteArray())
            tls.outputStream.flush()
            val remote = server.accept()
            val got = ByteArray(request.length)
            var n = 0
            while (n < got.size) n += remote.getInputStream().read(got, n, got.size - n)
            assertEquals(request, String(got))
            remote.getOutputStream().write("HTTP/1.1 204 No Content\r\n\r\n".toByteArray())
            remote.getOutputStream().flush()
            val back = ByteArray(27)
            n = 0
            while (n < back.size) n += tls.inputStream.read(back, n, back.size - n)
            assertEquals("HTTP/1.1 204 No Content\r\n\r\n", String(back))

            val until = System.currentTimeMillis() + 3000
            while (detected.isEmpty() && System.currentTimeMillis() < until) Thread.sleep(20)
            assertEquals(listOf("https://secure.example.test/secret?x=1"), detected.flatMap { it.items }.map { it.rawValue })
            remote.close()
        }
    }

    @Test
    fun aServerCertifiedForAnotherHostGetsNothing() {
        browse("other.example.test") { tls, server, detected ->
            tls.outputStream.write("GET / HTTP/1.1\r\nHost: secure.example.test\r\n\r\n".toByteArray())
            tls.outputStream.flush()
            val remote = server.accept()
            remote.soTimeout = 10_000
            // the VPN refuses the server's certificate, so the server's handshake fails
            val read = runCatching { remote.getInputStream().read() }
            assertTrue(read.toString(), read.exceptionOrNull() is javax.net.ssl.SSLException || read.getOrNull() == -1)
            remote.close()
            // the host the app asked for is still checked
            val until = System.currentTimeMillis() + 3000
            while (detected.isEmpty() && System.currentTimeMillis() < until) Thread.sleep(20)
            assertEquals(listOf("https://secure.example.test/"), detected.flatMap { it.items }.map { it.rawValue })
        }
    }
}
