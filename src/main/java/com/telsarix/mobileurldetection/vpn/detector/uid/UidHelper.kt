/*
 * Finds the app uid that owns a session's socket and maps it to a package name. resolveUid calls
 * ConnectivityManager.getConnectionOwnerUid when VpnSupport reports it is supported. Otherwise it
 * scans the /proc/net tables for the session's protocol through NetDumper, caching results by
 * local port in ExpiringResultCache. Either path stores its result in session.flags.
 * resolvePackageName reads session.flags to set session.label, so it must be called after
 * resolveUid.
 */
package com.telsarix.mobileurldetection.vpn.detector.uid

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.text.TextUtils
import androidx.annotation.RequiresApi
import app.cachekit.ExpiringResultCache
import app.common.CommonMethods
import app.common.VpnSupport
import app.log.VpnLogger
import app.netinfo.ConnectionInfo
import app.session.Session
import packet.Protocol
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.util.concurrent.ExecutionException
import java.util.regex.Pattern

/**
 * 어떤 원격 소켓이 어떤 앱에서 생성되었는지 확인.
 *
 * 1.Android 10(Q) 이상부터는 공식적으로 자신의 소켓을 확인하는 방법을 제공.
 *  ConnectivityManager.getConnectionOwnerUid()
 *
 * 2.Android 9(P) 이하는 "/proc/net/tcp(udp)" 파일에서 대하여  원격 소켓의 포트번호를 테스트
 *  위 파일에는 디바이스에서 현재 연결된 모든 소켓에 대한 세부 정보가 표시됨
 */
class UidHelper {
    /**
     * Groups 1 and 2 are the local hex address and port, 3 and 4 the remote ones, 5 the state, and
     * 6 the final column, which is read as the uid; addresses here are 8 hex digits.
     */
    private val ipv4Pattern: Pattern =
        Pattern.compile(
            "\\s+\\d+:\\s([0-9A-F]{8}):([0-9A-F]{4})\\s([0-9A-F]{8}):([0-9A-F]{4})\\s([0-9A-F]{2})\\s[0-9A-F]{8}:[0-9A-F]{8}\\s[0-9A-F]{2}:[0-9A-F]{8}\\s[0-9A-F]{8}\\s+([0-9A-F]+)",
            Pattern.UNIX_LINES or Pattern.CASE_INSENSITIVE
        )

    /**
     * Same column layout as ipv4Pattern, but with 32-hex-digit addresses for the tcp6 and udp6
     * tables.
     */
    private val ipv6Pattern: Pattern =
        Pattern.compile(
            "\\s+\\d+:\\s([0-9A-F]{32}):([0-9A-F]{4})\\s([0-9A-F]{32}):([0-9A-F]{4})\\s([0-9A-F]{2})\\s[0-9A-F]{8}:[0-9A-F]{8}\\s[0-9A-F]{2}:[0-9A-F]{8}\\s[0-9A-F]{8}\\s+([0-9A-F]+)",
            Pattern.UNIX_LINES or Pattern.CASE_INSENSITIVE
        )

    /**
     * Each list puts the IPv6 table before the IPv4 one, and findConnection returns the first
     * match, so tcp6 or udp6 wins when both match.
     */
    private val connectionsByProtocol: MutableMap<Protocol, List<NetDumper>> = LinkedHashMap()
    private val lookupDeduplicator = ExpiringResultCache()

    init {
        connectionsByProtocol[Protocol.TCP] = listOf(
            NetDumper("/proc/net/tcp6", ipv6Pattern),
            NetDumper("/proc/net/tcp", ipv4Pattern)
        )

        connectionsByProtocol[Protocol.UDP] = listOf(
            NetDumper("/proc/net/udp6", ipv6Pattern),
            NetDumper("/proc/net/udp", ipv4Pattern)
        )
    }


    @RequiresApi(Build.VERSION_CODES.Q)
    private fun queryOwnerUidApi29(context: Context, session: Session, type: String): Int {
        // Masking with 0xFFFF treats the value as unsigned 16-bit, so a negative short such as -1
        // becomes port 65535 rather than an invalid negative port.
        val local = session.type.toInt() and 0xFFFF
        val remote = session.mode.toInt() and 0xFFFF
        val str = CommonMethods.ipFromInt(session.port)

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The local address is the caller-supplied IP string and the remote address comes from
        // session.port through ipFromInt.
        val txt = InetSocketAddress(type, local)
        val rxt = InetSocketAddress(str, remote)

        return cm.getConnectionOwnerUid(session.protocol.value, txt, rxt)
    }

    private fun findConnection(session: Session, port: Int): ConnectionInfo {
        // Protocols without a table entry fail at once, and a scan with no match also throws, so
        // the cached lookup fails instead of yielding null.
        val connections = connectionsByProtocol[session.protocol] ?: throw Exception()
        for (conn in connections) {
            val info: ConnectionInfo? = conn.findByLocalPort(port)
            if (info != null) return info
        }
        throw Exception()
    }

    fun resolveUid(context: Context, session: Session, localIp: String) {
        if (VpnSupport.instance.isOwnerUidSupported) {
            val uid: Int = queryOwnerUidApi29(context, session, localIp)
            session.flags = uid
        } else {
            // unsignedShort gives the same local port as the 0xFFFF mask on the API path.
            val port: Int = CommonMethods.unsignedShort(session.type)
            try {
                // Lookups are cached by the local port. Only ExecutionException is caught here, and
                // session.flags stays unchanged when the lookup fails.
                val connection: ConnectionInfo = lookupDeduplicator.get(port) {
                    findConnection(session, port)
                }
                session.flags = connection.family
            } catch (e: ExecutionException) {
                VpnLogger.error(e.message, e)
            }
        }
    }

    fun resolvePackageName(context: Context, session: Session) {
        // Negative values in session.flags are skipped, and session.label is left unchanged.
        if (session.flags < 0) return
        val pm: PackageManager = context.packageManager
        val packages = pm.getPackagesForUid(session.flags)

        if (packages != null && packages.isNotEmpty()) {
            var name: String? = null
            for (p in packages) {
                name = if (name == null) {
                    p
                } else {
                    "$name $p"
                }
            }
            // Only the first package is used, so a uid shared by several packages is labelled with
            // whichever package is listed first.
            session.label = packages[0]
        }
    }

    private class NetDumper(private val procPath: String, private val linePattern: Pattern) {
        // Converts the little-endian hex address from /proc/net to dotted IPv4.
        private fun hexToIp(hex: String): String? {
            // Only the last 8 hex digits are used, so for 32-digit IPv6 entries just the final
            // four bytes are converted.
            val temp = hex.substring(hex.length - 8)

            val a1: Int = CommonMethods.parseIntOrDefault(temp.substring(6, 8), -1, 16)
            val a2: Int = CommonMethods.parseIntOrDefault(temp.substring(4, 6), -1, 16)
            val a3: Int = CommonMethods.parseIntOrDefault(temp.substring(2, 4), -1, 16)
            val a4: Int = CommonMethods.parseIntOrDefault(temp.substring(0, 2), -1, 16)

            // Any byte that fails to parse yields null, and the caller then skips that entry.
            return if (a1 < 0 || a2 < 0 || a3 < 0 || a4 < 0) null else "$a1.$a2.$a3.$a4"
        }

        private fun parseHex(hex: String): Int {
            return CommonMethods.parseIntOrDefault(hex, -1, 16)
        }

        @Throws(FileNotFoundException::class)
        fun findByLocalPort(port: Int): ConnectionInfo? {
            // A missing proc file throws FileNotFoundException, which is not caught in
            // findConnection or here.
            FileInputStream(procPath).use { fileInputStream ->
                BufferedReader(InputStreamReader(fileInputStream)).use { bufferedReader ->
                    val startedAt = System.currentTimeMillis()
                    // The scan is bounded by TIMEOUT_MILLS of wall-clock time; read errors and
                    // blank lines are skipped, and null is returned if nothing matches in time.
                    while (System.currentTimeMillis() - startedAt < TIMEOUT_MILLS) {
                        val line: String = try {
                            bufferedReader.readLine()
                        } catch (e: IOException) {
                            continue
                        } ?: continue
                        if (TextUtils.isEmpty(line.trim { it <= ' ' })) {
                            continue
                        }
                        val matcher = linePattern.matcher(line)
                        while (matcher.find()) {
                            val userHex = matcher.group(6) ?: "-1"
                            val uid: Int = CommonMethods.parseIntOrDefault(userHex, -1)
                            // Requiring uid > 0 drops uid 0 and the -1 that a parse failure
                            // produces.
                            if (uid > 0) {
                                val localPortHex = matcher.group(2) ?: "-1"
                                val localPort: Int = parseHex(localPortHex)
                                // Only the local port is compared; "0050" parses to 80, for
                                // example, and the remote fields are only copied into the result.
                                if (localPort != port) continue

                                val remoteIpHex = matcher.group(3) ?: "-1"
                                val remoteIp = hexToIp(remoteIpHex) ?: continue

                                val remotePortHex = matcher.group(4) ?: "-1"
                                val remotePort: Int = parseHex(remotePortHex)
                                VpnLogger.debug("uid: $uid, localPort: $localPort, remoteIp: $remoteIp, remotePort: $remotePort")
                                return ConnectionInfo(
                                    uid,
                                    localPort,
                                    remoteIp,
                                    remotePort
                                )
                            }
                        }
                    }
                }
            }
            return null
        }

        companion object {
            /**
             * The scan of each proc file may run for up to 100 ms.
             */
            private const val TIMEOUT_MILLS = 100L
        }
    }
}
