/*
 * Holds a certificate's alias, password and time, and converts it to and from a JSON object with
 * the keys alias, password and tm. toJson and fromJson use the same three keys, so a string
 * written by one can be read back by the other.
 */
package com.telsarix.mobileurldetection.vpn.certification

import app.log.VpnLogger
import org.json.JSONException
import org.json.JSONObject

internal data class VpnCertificateInfo(val alias: String, val password: String, val time: Long) {

    companion object {
        private const val ALIAS_KEY = "alias"
        private const val PASSWORD_KEY = "password"
        private const val TM_KEY = "tm"

        /**
         * Returns null instead of throwing when the text is not JSON, or when any of the three
         * keys is missing or has the wrong type, because getString and getLong throw JSONException
         * in those cases.
         */
        fun fromJson(json: String): VpnCertificateInfo? {
            return try {
                val jo = JSONObject(json)
                val alias = jo.getString(ALIAS_KEY)
                val password = jo.getString(PASSWORD_KEY)
                val tm = jo.getLong(TM_KEY)
                VpnCertificateInfo(alias, password, tm)
            } catch (e: JSONException) {
                // The JSON carries the certificate password, so it is not written to the log
                VpnLogger.error("${e.message}, json failed", e)
                null
            }
        }
    }

    fun toJson(): String {
        return JSONObject().apply {
            put(ALIAS_KEY, alias)
            put(PASSWORD_KEY, password)
            put(TM_KEY, time)
        }.toString()
    }

    override fun toString(): String {
        return "VpnCertificateInfo(alias=$alias, password=$password, tm=$time)"
    }
}
