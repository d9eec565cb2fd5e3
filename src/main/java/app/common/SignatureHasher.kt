/*
 * Hashes the app's own signing certificate, or a plain string, and renders the digest as Base64 or
 * lowercase hex. getSignatureHash reads package info with the flag that matches the OS level and
 * takes the first certificate. It then picks the algorithm and text form from the HashType, and
 * both methods share toHex.
 */
package app.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import com.telsarix.mobileurldetection.vpn.data.model.EncodingFormat
import com.telsarix.mobileurldetection.vpn.data.model.HashType
import java.security.DigestException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SignatureHasher {
    private fun toHex(bytes: ByteArray, colonSep: Boolean): String {
        // Each byte is masked to 0..255 and padded to two digits, so the bytes 0x0A and 0xFF give
        // "0aff", or "0a:ff" with colons.
        return bytes.indices.joinToString(if (colonSep) ":" else "") {
            val hex = Integer.toHexString(bytes[it].toInt() and 0xFF)
            if (hex.length == 1) "0$hex" else hex
        }
    }

    @SuppressLint("PackageManagerGetSignatures")
    @Throws(PackageManager.NameNotFoundException::class, NoSuchAlgorithmException::class)
    fun getSignatureHash(context: Context, type: HashType): String {
        // NONE returns an empty string before any package lookup.
        if (type == HashType.NONE) return ""

        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        } else {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        }

        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the certificate history list is used, and its first entry is the one
            // hashed below.
            packageInfo.signingInfo!!.signingCertificateHistory
        } else {
            packageInfo.signatures
        }!!

        // An empty signature array yields an empty string rather than an error.
        return if (signatures.isNotEmpty()) {
            val signature = signatures[0]
            val md = MessageDigest.getInstance(type.algorithm.getJcaName())
            md.update(signature.toByteArray())

            when (type.encoding) {
                EncodingFormat.BASE64 -> Base64.encodeToString(md.digest(), Base64.NO_WRAP)
                EncodingFormat.HEX -> toHex(md.digest(), false)
                EncodingFormat.HEX_COLON -> toHex(md.digest(), true)
            }
        } else {
            ""
        }
    }

    fun sha256Hex(str: String): String {
        val bytes = try {
            val digest = MessageDigest.getInstance("SHA-256")
            // The string is hashed as UTF-8, giving 64 lowercase hex characters.
            digest.update(str.toByteArray(Charsets.UTF_8))
            digest.digest()
        } catch (e: CloneNotSupportedException) {
            throw DigestException("couldn't make digest of partial content")
        }
        return toHex(bytes, false)
    }
}
