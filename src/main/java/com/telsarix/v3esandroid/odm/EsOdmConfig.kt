/*
 * Supplies the ES product's remote-config key names and server URLs through the
 * RemoteConfigProvider getters, and keeps the local "preference_report" switch in step with a
 * remote JSON value. applyRemoteConfig registers a CsReportListener on FirebaseRemoteConfig. When
 * an update names the report key, the listener activates the fetched values and, on success,
 * passes that key's string to notifyMessage. notifyMessage stores the cs_email recipient and turns
 * reporting on only if the stored customer sequence appears in the JSON list.
 */
package com.telsarix.v3esandroid.odm

import android.content.Context
import com.telsarix.v3esandroid.main.AppLogger
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import org.json.JSONException
import org.json.JSONObject

class EsOdmConfig : RemoteConfigProvider() {
    override fun applyRemoteConfig(context: Context, remoteConfig: FirebaseRemoteConfig) {
        // Nothing is read here; values reach notifyMessage only after the listener sees a matching
        // update.
        remoteConfig.addOnConfigUpdateListener(CsReportListener(remoteConfig, this, context))
    }

    companion object {
        private const val logTag = "TYPE_ES"
        private const val reportConfigKey = "esand_android_csreport"
        private const val csEmailKey = "cs_email"
        private const val customerSequenceKey = "customer_sequence_list"
    }

    private val prodAgentUrl = "https://es-gateway.example"
    private val testAgentUrl = "https://es-test-gateway.example"
    private val stgAgentUrl = "https://es-staging-gateway.example"

    /**
     * Set to the production gateway, so getEighthKey returns the same value as getPrimaryKey.
     */
    private val agentUrl = prodAgentUrl
    private val testUrl = "https://es-test-portal.example"
    private val stgUrl = "https://es-staging-portal.example"
    private val baseUrl = "https://es-portal.example"
    private val apiServerKey = "v3es_android_apiserver_url"
    private val patchStateKey = "v3es_android_patch_notice_state"
    private val patchUrlKey = "v3es_android_patch_notice_url"
    private val patchVersionKey = "v3es_android_patch_notice_version"
    private val vpnDnsKey = "v3es_android_vpn_dns_address"
    private val productListKey = "v3es_android_telsarix_product_list"

    override fun getPrimaryKey(): String {
        return prodAgentUrl
    }

    override fun getSecondaryKey(): String {
        return productListKey
    }

    override fun getTertiaryKey(): String {
        return apiServerKey
    }

    override fun getQuaternaryKey(): String {
        return patchStateKey
    }

    override fun getFifthKey(): String {
        return patchUrlKey
    }

    override fun getSixthKey(): String {
        return patchVersionKey
    }

    override fun getSeventhKey(): String {
        return vpnDnsKey
    }

    override fun getEighthKey(): String {
        return agentUrl
    }

    override fun getNinthKey(): String {
        return baseUrl
    }

    override fun getTenthKey(): String {
        return stgAgentUrl
    }

    override fun getEleventhKey(): String {
        return stgUrl
    }

    override fun getTwelfthKey(): String {
        return testAgentUrl
    }

    override fun getThirteenthKey(): String {
        return testUrl
    }

    /**
     * A null message turns reporting off. Otherwise any recipient is stored whether or not the
     * sequence matches. For example, a list ["12","34"] with stored sequence "34" sets the switch
     * to true. A missing list or malformed JSON ends with false.
     */
    override fun notifyMessage(context: Context, message: String?) {
        val settingsStore = SettingsStore(context)
        if (message == null) {
            settingsStore.putBoolean("preference_report", false)
            return
        }

        try {
            val jsonObject = JSONObject(message)
            val recipient = jsonObject.optString(csEmailKey)
            // optString returns an empty string, not null, for a missing key, so the emptiness
            // check is what skips storing.
            if (recipient != null && recipient.isNotEmpty()) {
                AppLogger.info("RECIPIENT : $recipient")
                settingsStore.putString("preference_report_recipient", recipient)
            }

            val jsonArray = jsonObject.optJSONArray(customerSequenceKey)

            // Reporting is enabled only when the stored customer sequence is listed.
            if (jsonArray != null) {
                val storedSeq = settingsStore.getString("preference_cust_seq", null)

                val length = jsonArray.length()
                var i = 0
                while (i < length) {
                    AppLogger.info("CUST SEQ : ${jsonArray.optString(i)}")
                    // optString never returns null, so a missing stored sequence matches no entry
                    // and reporting ends up off.
                    if (jsonArray.optString(i) == storedSeq) {
                        settingsStore.putBoolean("preference_report", true)
                        return
                    }
                    i++
                }
            }
        } catch (e: JSONException) {
            AppLogger.error(logTag, "REPORT SETTING", e)
        }

        settingsStore.putBoolean("preference_report", false)
    }

    class CsReportListener(
        private val remoteConfig: FirebaseRemoteConfig,
        private val esOdmConfig: EsOdmConfig,
        private val context: Context
    ) : ConfigUpdateListener {
        /**
         * Only prints the error; the report preference keeps its last value.
         */
        override fun onError(error: FirebaseRemoteConfigException) {
            error.printStackTrace()
        }

        override fun onUpdate(configUpdate: ConfigUpdate) {
            // Updates that do not include the report key are neither activated nor applied here.
            if (configUpdate.updatedKeys.contains(reportConfigKey)) {
                remoteConfig.activate().addOnCompleteListener { task -> handleConfigFetched(esOdmConfig, context, remoteConfig, task) }
            }
        }

        private fun handleConfigFetched(
            esOdmConfig: EsOdmConfig,
            context: Context,
            remoteConfig: FirebaseRemoteConfig,
            task: Task<*>
        ) {
            // A failed activation leaves the report preference unchanged.
            if (task.isSuccessful) {
                esOdmConfig.notifyMessage(context, remoteConfig.getString(reportConfigKey))
                AppLogger.log("UPDATE CONFIGS : " + remoteConfig.getString(reportConfigKey))
            }
        }
    }
}
