package com.telsarix.msgclient

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * STAND-IN for the message-analysis server of the msgclient library (MsgConfig's server URLs), which
 * can't be had. Test source (stubs/server); the msgclient tests and BlockListExample start it on
 * loopback at an ephemeral port and hand its url to the client as the base URL. It answers from what
 * each request carries: RN (its first 32 characters are the AES key of an encrypted MD), RT and MD.
 * A URL's verdict is 001 (spam) when its host is one of [badHosts], else 002 (safe).
 * [groupWidth] is the width of a single-URL (RT 3) verdict: 3 for MSGInterface3, 7 for MSGInterface2.
 */
class StandInMsgServer(
    private val badHosts: Set<String>,
    private val groupWidth: Int = 3,
    private val latestPatch: String = "2025-06-01",
    private val revisions: Map<String, String> = emptyMap()
) : AutoCloseable {
    /** Each request's form fields, plus its headers under "h:" + lower-case name, and "md" decrypted. */
    val requests = CopyOnWriteArrayList<Map<String, String>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/msg_analyze.do") { ex -> analyze(ex) }
        server.createContext("/NOTICE/") { ex -> notice(ex) }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun analyze(ex: HttpExchange) {
        val raw = if (ex.requestMethod == "POST") ex.requestBody.readBytes().toString(Charsets.UTF_8)
        else ex.requestURI.rawQuery ?: ""
        val form = LinkedHashMap<String, String>()
        raw.split("&").filter { it.contains("=") }.forEach {
            form[it.substringBefore("=")] = URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        ex.requestHeaders.forEach { (k, v) -> form["h:" + k.lowercase()] = v.joinToString(",") }
        val md = form["MD"] ?: ""
        val reply: String = try {
            when (form["RT"]) {
                "1" -> "1|" + JSONObject(md).getJSONArray("MI").let { mi ->
                    (0 until mi.length()).joinToString("") { i ->
                        val item = mi.getJSONObject(i)
                        verdict(item.getString("MU")) + (if (item.optString("MH").isEmpty()) "0" else "1") + "000"
                    }
                }
                "3" -> "1|" + verdict(JSONObject(md).getString("LU")).padEnd(groupWidth, '0')
                "7" -> "1|" + JSONObject(md).getJSONArray("MU").let { mu ->
                    (0 until mu.length()).joinToString("") { verdict(mu.getString(it)) }
                }
                "8" -> {
                    val content = JSONObject(decrypt(form, md))
                    form["md"] = content.toString()
                    val text = content.getString("OM")
                    "1|" + if (badHosts.any { text.contains(it) }) "001" else "002"
                }
                "4" -> { form["md"] = JSONObject(decrypt(form, md)).toString(); "1|" }
                "10" -> if (JSONObject(md).getString("AGR") in setOf("Y", "N")) "1|" else "2|402"
                "9" -> if (md.isNotEmpty()) "1|" else "2|403"
                "11" -> {
                    val patch = JSONObject(decrypt(form, md))
                    form["md"] = patch.toString()
                    val days = ChronoUnit.DAYS.between(LocalDate.parse(patch.getString("SUD")), LocalDate.parse(latestPatch))
                    JSONObject().put("RS", "1").put("SUD", latestPatch).put("LD", maxOf(days, 0L)).toString()
                }
                else -> "2|400"
            }
        } catch (e: Exception) {
            "2|401"
        }
        requests.add(form)
        send(ex, 200, reply)
    }

    private fun notice(ex: HttpExchange) {
        requests.add(mapOf("path" to ex.requestURI.path))
        val revision = revisions[ex.requestURI.path.substringAfterLast('/')]
        if (revision == null) {
            send(ex, 404, "")
        } else {
            ex.responseHeaders.add("notice_revision", revision)
            send(ex, 302, "")
        }
    }

    private fun verdict(url: String): String {
        val host = try {
            URI(if (url.contains("://")) url else "http://$url").host
        } catch (e: Exception) {
            null
        }
        return if (host != null && host in badHosts) "001" else "002"
    }

    private fun decrypt(form: Map<String, String>, md: String): String = decrypt(form.getValue("RN"), md)

    companion object {
        /** Decrypts an MD value (URL-safe Base64 of AES-256/CBC) with the key that starts the RN. */
        fun decrypt(rn: String, md: String): String {
            val key = rn.substring(0, 32).toByteArray(Charsets.UTF_8)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(key.copyOf(16)))
            val bytes = Base64.getMimeDecoder().decode(md.replace('-', '+').replace('_', '/'))
            return cipher.doFinal(bytes).toString(Charsets.UTF_8)
        }
    }

    private fun send(ex: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
    }
}
