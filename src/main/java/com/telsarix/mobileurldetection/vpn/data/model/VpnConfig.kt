/*
 * Describes one VPN or accessibility setup and the staged builders that produce it.
 * VpnConfigFactory chooses a LogCategory and starts a TypedConfigBuilder; the HTTPS path first
 * goes through HttpsConfigBuilder, which sets validity days and a callback.
 * TypedConfigBuilder.build takes the notification and returns a VpnConfigBuilder, where allowed
 * apps and DNS servers are added before its build returns the VpnConfig.
 * AccessibilityConfigBuilder skips these stages and returns a VpnConfig directly, with a default
 * notification.
 */
package com.telsarix.mobileurldetection.vpn.data.model

import android.content.Context
import detection.LogCategory
import java.io.File

class VpnConfig(
    val context: Context,
    val type: LogCategory,
    val file: File? = null,
    val validityDays: Int = -1,
    val vpnNotification: NotificationConfig,
    val allowedApplications: List<String> = mutableListOf(),
    val dnsServers: List<String> = mutableListOf(),
    val callback: ((VpnCheckResult) -> Unit)? = null,
) {
    /**
     * Each method returns a new builder, so one factory can start any number of independent
     * configurations; the domain and HTTP builders use validity 1 with no file or callback.
     */
    class VpnConfigFactory(
        private val context: Context,
    ) {

        fun newVpnDomainBuilder(): TypedConfigBuilder {
            return TypedConfigBuilder(context, LogCategory.VPN_DOMAIN, null, 1)
        }

        fun newHttpBuilder(): TypedConfigBuilder {
            return TypedConfigBuilder(context, LogCategory.VPN_HTTP, null, 1)
        }

        fun newHttpsBuilder(): HttpsConfigBuilder {
            return HttpsConfigBuilder(context)
        }

        fun newAccessibilityBuilder(): AccessibilityConfigBuilder {
            return AccessibilityConfigBuilder(context)
        }

        /**
         * When no validity is given it defaults to -1, the same as VpnConfig's own default; the
         * domain and HTTP shortcuts pass 1 instead.
         */
        fun newTypedBuilder(
            type: LogCategory,
            file: File? = null,
            validityDays: Int = -1,
        ): TypedConfigBuilder {
            return TypedConfigBuilder(context, type, file, validityDays)
        }
    }

    class HttpsConfigBuilder(
        private val context: Context,
        private var validityDays: Int = 3650,
        private var callback: ((VpnCheckResult) -> Unit)? = null,
    ) {

        fun setValidityDays(validityDays: Int): HttpsConfigBuilder {
            this.validityDays = validityDays
            return this
        }

        fun setCallback(callback: (VpnCheckResult) -> Unit): HttpsConfigBuilder {
            this.callback = callback
            return this
        }

        /**
         * Stores a bound reference to onValue, so the given object stays referenced by this
         * builder and by every config built from it; it replaces any callback set by setCallback,
         * and setCallback in turn replaces this one.
         */
        fun setEventCallback(callback: ValueCallback<VpnCheckResult>): HttpsConfigBuilder {
            this.callback = callback::onValue
            return this
        }

        /**
         * Both build methods read validityDays and callback at the moment they are called, so
         * setters must run first; buildWithFile differs only in passing a file.
         */
        fun buildWithFile(file: File): TypedConfigBuilder {
            return TypedConfigBuilder(context, LogCategory.VPN_HTTPS, file, validityDays, callback)
        }

        fun build(): TypedConfigBuilder {
            return TypedConfigBuilder(context, LogCategory.VPN_HTTPS, null, validityDays, callback)
        }
    }

    class AccessibilityConfigBuilder(
        private val context: Context,
    ) {
        /**
         * Uses NotificationBuilder with all of its defaults, so the notification has no tap
         * action; file, validity, apps, DNS servers and callback keep VpnConfig's defaults.
         */
        fun build(): VpnConfig {
            val builder = NotificationBuilder(context)
            val notification = builder.build()

            return VpnConfig(
                context = context,
                type = LogCategory.ACCESSIBILITY,
                vpnNotification = NotificationConfig(notification),
            )
        }
    }

    class TypedConfigBuilder(
        private val context: Context,
        private val type: LogCategory,
        private val file: File? = null,
        private val validityDays: Int,
        private var callback: ((VpnCheckResult) -> Unit)? = null,
    ) {

        /**
         * Each call creates a new VpnConfigBuilder with its own empty DNS list.
         */
        fun build(vpnNotification: NotificationConfig): VpnConfigBuilder {
            return VpnConfigBuilder(context, type, file, validityDays, callback, vpnNotification)
        }
    }

    class VpnConfigBuilder(
        private val context: Context,
        private val type: LogCategory,
        private val file: File? = null,
        private val validityDays: Int = -1,
        private var callback: ((VpnCheckResult) -> Unit)? = null,
        private val vpnNotification: NotificationConfig,
        private var allowedApplications: List<String> = mutableListOf(),
        private val dnsServers: MutableList<String> = mutableListOf(),
    ) {

        /**
         * Replaces the application list instead of appending to it, and keeps the caller's list
         * itself; DNS servers, by contrast, accumulate across addDnsServer and addDnsServers, and
         * duplicates are kept.
         */
        fun setAllowedApplications(applications: List<String>): VpnConfigBuilder {
            this.allowedApplications = applications
            return this
        }

        fun addDnsServer(dnsServer: String): VpnConfigBuilder {
            dnsServers.add(dnsServer)
            return this
        }

        fun addDnsServers(dnsServers: List<String>): VpnConfigBuilder {
            this.dnsServers.addAll(dnsServers)
            return this
        }

        /**
         * The builder's own MutableList of DNS servers is passed without copying, so servers added
         * after build also appear in the returned config.
         */
        fun build(): VpnConfig {
            return VpnConfig(
                context,
                type,
                file,
                validityDays,
                vpnNotification,
                allowedApplications,
                dnsServers,
                callback,
            )
        }
    }
}
