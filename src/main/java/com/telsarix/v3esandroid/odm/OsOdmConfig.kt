/*
 * Supplies the OS product's remote-config key names and server URLs through the same
 * RemoteConfigProvider getters as EsOdmConfig, with the same getter-to-field mapping but v3os key
 * names and OS host values. It registers no update listener and ignores notifyMessage, so it never
 * writes the report preference. OdmProvider constructs EsOdmConfig, not this class.
 */
package com.telsarix.v3esandroid.odm

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class OsOdmConfig : RemoteConfigProvider() {
    /**
     * Empty, so remote config updates never reach this configuration.
     */
    override fun applyRemoteConfig(context: Context, remoteConfig: FirebaseRemoteConfig) {}

    private val prodAgentUrl: String = "https://os-gateway.example"
    private val testAgentUrl: String = "https://os-dev-gateway.example"
    private val stgAgentUrl: String = "https://os-staging-gateway.example"
    /**
     * Equal to prodAgentUrl, so getEighthKey and getPrimaryKey return the same URL.
     */
    private val agentUrl: String = prodAgentUrl
    private val testUrl: String = "https://os-dev-portal.example"
    private val stgUrl: String = "https://os-staging-portal.example"
    private val baseUrl: String = "https://os-portal.example"
    private val apiServerKey: String = "v3os_android_apiserver_url"
    private val patchStateKey: String = "v3os_android_patch_notice_state"
    private val patchUrlKey: String = "v3os_android_patch_notice_url"
    private val patchVersionKey: String = "v3os_android_patch_notice_version"
    private val vpnDnsKey: String = "v3os_android_vpn_dns_address"
    private val productListKey: String = "v3os_android_telsarix_product_list"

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

    override fun getTwelfthKey():
        String {
        return testAgentUrl
    }

    override fun getThirteenthKey(): String {
        return testUrl
    }

    /**
     * Discards every message, null included, and writes no setting.
     */
    override fun notifyMessage(context: Context, message: String?) {}
}
