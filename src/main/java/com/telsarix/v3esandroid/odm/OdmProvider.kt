package com.telsarix.v3esandroid.odm

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * serverType and config must be changed together. The ES/OS flags follow serverType, while every
 * key getter and notifyMessage follows config.
 */
class OdmProvider {
    companion object {
        private const val endpointSecurityLabel: String = "V3EndpointSecurity"
        private const val officeSecurityLabel: String = "V3OfficeSecurity"

        private val serverType: OdmType =
            OdmType.ES

        private val config: RemoteConfigProvider =
            EsOdmConfig()

        /**
         * Both flags are computed once, when the companion is initialised.
         */
        private val endpointSecurityFlag = serverType == OdmType.ES
        private val officeSecurityFlag = serverType == OdmType.OS

        fun applyRemoteConfig(context: Context, remoteConfig: FirebaseRemoteConfig) {
            getConfig().applyRemoteConfig(context, remoteConfig)
        }

        fun getConfig(): RemoteConfigProvider {
            return config
        }

        fun getPrimaryKey(): String {
            return getConfig().getPrimaryKey()
        }

        fun getServerType(): OdmType {
            return serverType
        }

        fun getSecondaryKey(): String {
            return getConfig().getSecondaryKey()
        }

        fun getSeventhKey(): String {
            return getConfig().getSeventhKey()
        }

        fun getTertiaryKey(): String {
            return getConfig().getTertiaryKey()
        }

        fun getQuaternaryKey(): String {
            return getConfig().getQuaternaryKey()
        }

        fun getFifthKey(): String {
            return getConfig().getFifthKey()
        }

        fun getSixthKey(): String {
            return getConfig().getSixthKey()
        }

        fun getEighthKey(): String {
            return getConfig().getEighthKey()
        }

        fun getNinthKey(): String {
            return getConfig().getNinthKey()
        }

        fun getTenthKey(): String {
            return getConfig().getTenthKey()
        }

        fun getEleventhKey(): String {
            return getConfig().getEleventhKey()
        }

        fun getTwelfthKey(): String {
            return getConfig().getTwelfthKey()
        }

        fun getThirteenthKey(): String {
            return getConfig().getThirteenthKey()
        }

        fun isOfficeSecurity(): Boolean {
            return officeSecurityFlag
        }

        /** Hosts of the portal (prod, staging, test) whose pages UrlFilter never sends to the scan. */
        fun bypassHostA(): String = java.net.URI(getNinthKey()).host
        fun bypassHostB(): String = java.net.URI(getEleventhKey()).host
        fun bypassHostC(): String = java.net.URI(getThirteenthKey()).host

        /** URL scans carry the client signature (rn, md) in the Office Security product only. */
        fun needsRequestSignature(): Boolean = isOfficeSecurity()

        fun isEndpointSecurity(): Boolean {
            return endpointSecurityFlag
        }

        // anti-theft: this build is the app's own, not one preinstalled by a device
        // maker (ODM); on an ODM device location reports and remote calls are left out.
        private const val odmDeviceFlag = false

        fun isOdmDevice(): Boolean {
            return odmDeviceFlag
        }

        fun isLocationAllowed(): Boolean {
            return !odmDeviceFlag
        }

        fun isRemoteCallEnabled(): Boolean {
            return !odmDeviceFlag
        }
        // This is the non-ODM product (EsOdmConfig): the ODM switches stay off, the ES services (Twilio
        // VoIP) follow the ES flag.
        fun isOdmEnabled() = false
        fun isOdmMode() = false
        fun isRestricted() = false
        fun isSupportedDevice() = true
        fun isVoipEnabled() = endpointSecurityFlag
        fun isTwilioEnabled() = endpointSecurityFlag

        fun notifyMessage(context: Context, message: String?) {
            getConfig().notifyMessage(context, message)
        }

        enum class OdmType {
            ES,
            OS
        }
    }
}
