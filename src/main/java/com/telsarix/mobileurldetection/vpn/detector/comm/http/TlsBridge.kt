package com.telsarix.mobileurldetection.vpn.detector.comm.http

import com.telsarix.mobileurldetection.vpn.detector.tunnel.TunnelWriter
import com.telsarix.tools.url_detection_cert.ssl.SslCertificate
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.GeneralNames
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import javax.net.ssl.SSLEngineResult
import javax.net.ssl.SSLEngineResult.HandshakeStatus

/**
 * The TLS interception of one connection, shared by its TLS and HTTP/2 stages. Towards the app it
 * is the server, with a certificate for the requested name signed by the local CA; towards the
 * real server it is a client (platform trust). In between the stages see plaintext. HTTP/1.1 is
 * the only protocol offered, so the HTTP/2 stages see no HTTP/2 on intercepted connections.
 *
 * A connection whose first bytes are not a TLS ClientHello (or that names no server) passes
 * through untouched.
 */
class TlsBridge(
    val certificate: SslCertificate,
    val request: TunnelWriter,
    val response: TunnelWriter,
) {
    companion object {
        private const val DAY_MS = 24L * 60 * 60 * 1000
        /** Signed host certificates, per CA and host. */
        private val hostContexts = ConcurrentHashMap<String, SSLContext>()
    }

    @Volatile var serverName: String? = null
    @Volatile var http2Offered: Boolean = false
    /** Decided by the first request payload: true when the connection is not intercepted. */
    @Volatile var passThrough: Boolean? = null

    private var appSide: SSLEngine? = null
    private var serverSide: SSLEngine? = null
    private val fromAppNet = ByteBuffer.allocate(64 * 1024)
    private val fromServerNet = ByteBuffer.allocate(64 * 1024)
    private val pendingToServer = ArrayList<ByteBuffer>()

    /** Starts interception for a ClientHello naming [name]: both handshakes begin. */
    @Synchronized
    fun intercept(name: String) {
        serverName = name
        passThrough = false
        appSide = contextFor(name).createSSLEngine().apply {
            useClientMode = false
            sslParameters = sslParameters.apply { applicationProtocols = arrayOf("http/1.1") }
        }
        serverSide = SSLContext.getDefault().createSSLEngine(name, 443).apply {
            useClientMode = true
            sslParameters = sslParameters.apply {
                serverNames = listOf(SNIHostName(name))
                // the real server's certificate must be issued for the name the app asked for
                endpointIdentificationAlgorithm = "HTTPS"
                applicationProtocols = arrayOf("http/1.1")
            }
            beginHandshake()
        }
        pump(serverSide!!, fromServerNet, request)
    }

    /** TLS bytes from the app: returns the plaintext they carried. */
    @Synchronized
    fun fromApp(buffer: ByteBuffer): List<ByteBuffer> = feed(appSide!!, fromAppNet, buffer, response)

    /** TLS bytes from the server: returns the plaintext they carried. */
    @Synchronized
    fun fromServer(buffer: ByteBuffer): List<ByteBuffer> {
        val plain = feed(serverSide!!, fromServerNet, buffer, request)
        flushPending()
        return plain
    }

    /** Plaintext for the server: its TLS bytes, or nothing while the handshake is still on. */
    @Synchronized
    fun toServer(plain: ByteBuffer): ByteBuffer? {
        if (!handshakeDone(serverSide!!)) {
            pendingToServer.add(copy(plain))
            return null
        }
        return wrap(serverSide!!, plain)
    }

    /** Plaintext for the app: its TLS bytes. */
    @Synchronized
    fun toApp(plain: ByteBuffer): ByteBuffer = wrap(appSide!!, plain)

    private fun flushPending() {
        if (pendingToServer.isEmpty() || !handshakeDone(serverSide!!)) return
        pendingToServer.forEach { request.write(wrap(serverSide!!, it)) }
        pendingToServer.clear()
    }

    private fun handshakeDone(engine: SSLEngine): Boolean =
        engine.handshakeStatus == HandshakeStatus.NOT_HANDSHAKING || engine.handshakeStatus == HandshakeStatus.FINISHED

    private fun feed(engine: SSLEngine, net: ByteBuffer, buffer: ByteBuffer, peer: TunnelWriter): List<ByteBuffer> {
        net.put(buffer)
        return pump(engine, net, peer)
    }

    /** Runs the engine over the buffered TLS bytes: handshake records go to [peer], data is returned. */
    private fun pump(engine: SSLEngine, net: ByteBuffer, peer: TunnelWriter): List<ByteBuffer> {
        val plain = ArrayList<ByteBuffer>()
        net.flip()
        try {
            while (true) {
                when (engine.handshakeStatus) {
                    HandshakeStatus.NEED_TASK -> {
                        while (true) (engine.delegatedTask ?: break).run()
                        continue
                    }
                    HandshakeStatus.NEED_WRAP -> {
                        val out = wrap(engine, ByteBuffer.allocate(0))
                        if (out.hasRemaining()) peer.write(out)
                        if (engine.isOutboundDone) break
                        continue
                    }
                    else -> Unit
                }
                if (!net.hasRemaining()) break
                val app = ByteBuffer.allocate(engine.session.applicationBufferSize)
                val result = engine.unwrap(net, app)
                if (app.position() > 0) plain.add(app.flip() as ByteBuffer)
                if (result.status != SSLEngineResult.Status.OK) break
                if (result.bytesConsumed() == 0 && result.bytesProduced() == 0 &&
                    engine.handshakeStatus != HandshakeStatus.NEED_TASK && engine.handshakeStatus != HandshakeStatus.NEED_WRAP) break
            }
        } finally {
            net.compact()
        }
        return plain
    }

    private fun wrap(engine: SSLEngine, plain: ByteBuffer): ByteBuffer {
        val out = ByteBuffer.allocate(engine.session.packetBufferSize * (1 + plain.remaining() / 16384))
        do {
            val result = engine.wrap(plain, out)
            if (result.handshakeStatus == HandshakeStatus.NEED_TASK) {
                while (true) (engine.delegatedTask ?: break).run()
            }
        } while (plain.hasRemaining() && result.status == SSLEngineResult.Status.OK && result.bytesConsumed() > 0)
        out.flip()
        return out
    }

    private fun copy(buffer: ByteBuffer): ByteBuffer =
        ByteBuffer.allocate(buffer.remaining()).put(buffer).flip() as ByteBuffer

    /** A TLS server context whose certificate names [host], signed by the local CA. */
    private fun contextFor(host: String): SSLContext =
        hostContexts.getOrPut("${certificate.caCertificate.serialNumber}/$host") {
            val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
            val now = System.currentTimeMillis()
            val leaf = JcaX509CertificateConverter().getCertificate(
                JcaX509v3CertificateBuilder(
                    X500Name.getInstance(certificate.caCertificate.subjectX500Principal.encoded),
                    BigInteger(64, SecureRandom()).abs(),
                    Date(now - DAY_MS), Date(now + 365 * DAY_MS),
                    X500Name("CN=$host"), keyPair.public
                )
                    .addExtension(Extension.subjectAlternativeName, false, GeneralNames(GeneralName(GeneralName.dNSName, host)))
                    .build(JcaContentSignerBuilder("SHA256withRSA").build(certificate.privateKey))
            )
            val password = CharArray(0)
            val keyStore = KeyStore.getInstance("PKCS12").apply {
                load(null, null)
                setKeyEntry(host, keyPair.private, password, arrayOf(leaf, certificate.caCertificate))
            }
            val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                .apply { init(keyStore, password) }.keyManagers
            SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        }
}
