package com.telsarix.mobileurldetection.vpn.data.model

import org.json.JSONException
import org.json.JSONObject

/**
 * Where the CA certificate was copied to (a SAF uri or a file path). Also named VpnAccount by
 * VpnCertificateStore: one class.
 */
data class CertificateLocation(val path: String, val type: StorageAccessMode) {
    companion object {
        private const val PATH_KEY = "path"
        private const val TYPE_KEY = "type"

        fun fromJson(json: String): CertificateLocation? = try {
            val jo = JSONObject(json)
            CertificateLocation(jo.getString(PATH_KEY), StorageAccessMode.valueOf(jo.getString(TYPE_KEY)))
        } catch (e: JSONException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    fun toJson(): String = JSONObject().apply {
        put(PATH_KEY, path)
        put(TYPE_KEY, type.name)
    }.toString()
}
