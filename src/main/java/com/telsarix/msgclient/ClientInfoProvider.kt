/*
 * Builds the pair of values a client sends to identify itself: a request number and an encrypted
 * device description. buildClientInfo calls buildRequestNumber first because buildMessageDigest
 * encrypts with the first 32 characters of that number. The request number interleaves a hex
 * digest of ANDROID_ID with a time string whose format comes from a key mixed out of CryptoUtils
 * parts. The description is DeviceInfo JSON, encrypted and then URL-safe Base64 encoded.
 */
package com.telsarix.msgclient

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Base64
import com.telsarix.msgclient.security.CryptoUtils
import model.DeviceInfo

class ClientInfoProvider {

    private fun logError(message: String) {}

    /**
     * Hex-encodes a CryptoUtils digest of ANDROID_ID, or returns null when the digest is null or
     * anything throws.
     */
    private fun getClientKey(context: Context): String? {
        val pseudoId = Settings.Secure.getString(
            context.contentResolver, Settings.Secure.ANDROID_ID
        )

        return try {
            val encryptedKey = CryptoUtils.digest(pseudoId) ?: return null
            AppUtils.toHex(encryptedKey)
        } catch (e: Exception) {
            logError("getClientKey, exception: $e")
            null
        }
    }

    private fun buildMessageDigest(context: Context, key: String, venderCode: String?): String? {
        val messageDigest = DeviceInfo(
            AppUtils.getNetworkOperator(context),
            Build.VERSION.RELEASE,
            AppUtils.getDeviceModel(false),
            venderCode,
            null
        )

        logError("getMD, generated info: ${messageDigest.toJSONString()}")

        return try {
            // A key shorter than 32 characters throws here, and the catch below turns that into a
            // null result.
            val truncatedKey = key.substring(0, 32)
            val cipherText = CryptoUtils.encrypt(messageDigest.toJSONString().toByteArray(Charsets.UTF_8), truncatedKey)
            Base64.encodeToString(cipherText, Base64.URL_SAFE)
        } catch (e: Exception) {
            logError("getMD, exception: $e")
            null
        }
    }

    private fun buildRequestNumber(context: Context): String {

        // 단말 특성을 사용하여 client key를 생성
        val tempKey = getClientKey(context)

        val k1 = String.format("%x", CryptoUtils.PART_C)
        val k2 = String.format("%x", CryptoUtils.PART_B)
        val k3 = String.format("%x", CryptoUtils.PART_A)
        val secretKey = k1 + k2 + k3
        // The mixed key is used both as the format for the current time and, through its length,
        // as the interleave count.
        val kCon = CryptoUtils.mix(CryptoUtils.SEED, secretKey)

        val intSeed = kCon.length
        val now = AppUtils.formatNow(kCon)

        var iv = tempKey
        // A missing device key falls back to the shared default, so the request number can still
        // be built.
        if (iv.isNullOrEmpty()) {
            logError("getRN, error clientKey: null or empty")
            iv = MsgConfig.DEFAULT_CLIENT_KEY
        }

        // interleave four key characters with two time characters per step
        var requestNum = ""
        // Each step adds four key characters and two time characters. With intSeed 4 the result is
        // key[0..4]+now[0..2]+key[4..8]+now[2..4], then key from index 8 on. The key needs at
        // least 2*intSeed characters and the time string intSeed, or substring throws out of
        // buildClientInfo.
        for (i in 0 until intSeed step 2) {
            requestNum += iv.substring(i * 2, i * 2 + 4) + now.substring(i, i + 2)
        }
        requestNum += iv.substring(intSeed * 2)

        return requestNum
    }

    /**
     * Returns null for a null context or a failed encryption. Otherwise the first value is the
     * request number and the second the encoded description.
     */
    fun buildClientInfo(context: Context?, regionCode: String?): Pair<String, String>? {
        if (context == null) {
            return null
        }

        val key = buildRequestNumber(context)
        val md = buildMessageDigest(context, key, regionCode)

        return if (md != null) Pair(key, md) else null
    }
}
