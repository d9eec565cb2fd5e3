/*
 * Presents two PreferenceWhiteList instances, one for the VPN scope and one for the accessibility
 * scope, as a single WhitelistStore, sending each call to one or both of them according to
 * WhitelistScope. For BOTH, writes go to the VPN list first and then to the accessibility list.
 * Each list clears its own cache and runs its own SessionCache refresh, so a BOTH write causes two
 * refreshes.
 */
package app.whitelist.store

import android.content.Context
import app.common.UrlPatternBuilder
import app.common.SignatureHasher
import com.telsarix.mobileurldetection.whitelist.WhitelistScope
import com.telsarix.mobileurldetection.whitelist.WhitelistScope.ACCESSIBILITY
import com.telsarix.mobileurldetection.whitelist.WhitelistScope.BOTH
import com.telsarix.mobileurldetection.whitelist.WhitelistScope.VPN
import com.telsarix.mobileurldetection.whitelist.WhitelistStore

internal class WhiteListHolderImpl(
    private val vpn: PreferenceWhiteList, private val acc: PreferenceWhiteList
) : WhitelistStore {

    override fun exist(context: Context, host: String, type: WhitelistScope): Boolean {
        return when (type) {
            // When the VPN list matches, the accessibility list is not queried and its cache gets
            // no entry for this host.
            BOTH -> vpn.isWhiteListed(context, host) || acc.isWhiteListed(context, host)
            VPN -> vpn.isWhiteListed(context, host)
            ACCESSIBILITY -> acc.isWhiteListed(context, host)
        }
    }

    override fun addAll(context: Context, collection: Collection<String>, type: WhitelistScope) {
        when (type) {
            BOTH -> {
                // If this call throws, the accessibility list is left unchanged.
                vpn.addHosts(context, collection)
                acc.addHosts(context, collection)
            }

            VPN -> vpn.addHosts(context, collection)
            ACCESSIBILITY -> acc.addHosts(context, collection)
        }
    }

    override fun add(context: Context, host: String, type: WhitelistScope) {
        when (type) {
            BOTH -> {
                vpn.addHost(context, host)
                acc.addHost(context, host)
            }

            VPN -> vpn.addHost(context, host)
            ACCESSIBILITY -> acc.addHost(context, host)
        }
    }

    override fun removeAll(context: Context, collection: Collection<String>, type: WhitelistScope) {
        when (type) {
            BOTH -> {
                vpn.removeHosts(context, collection)
                acc.removeHosts(context, collection)
            }

            VPN -> vpn.removeHosts(context, collection)
            ACCESSIBILITY -> acc.removeHosts(context, collection)
        }
    }

    override fun remove(context: Context, host: String, type: WhitelistScope) {
        when (type) {
            BOTH -> {
                vpn.removeHost(context, host)
                acc.removeHost(context, host)
            }

            VPN -> vpn.removeHost(context, host)
            ACCESSIBILITY -> acc.removeHost(context, host)
        }
    }

    override fun filter(context: Context, hosts: Collection<String>, type: WhitelistScope): List<String> {
        return when (type) {
            BOTH -> {
                // Patterns are built and hashed once per host, and the same cards are used for
                // both lists.
                val cards = hosts.map {
                    WhiteListWildCardData(it, UrlPatternBuilder.buildUrlPatterns(it).map { url ->
                        SignatureHasher.sha256Hex(url)
                    })
                }
                val filter = vpn.filterCards(context, cards)
                // Cards that survive the VPN filter are filtered again by the accessibility list,
                // so only hosts absent from both remain. For example, hosts a, b and c, with a in
                // VPN and b in accessibility, give [b, c] and then [c].
                acc.filterCards(context, filter).map { it.hostName }
            }

            VPN -> vpn.filterHosts(context, hosts)
            ACCESSIBILITY -> acc.filterHosts(context, hosts)
        }
    }

    override fun clear(context: Context, type: WhitelistScope) {
        when (type) {
            BOTH -> {
                vpn.clearAll(context)
                acc.clearAll(context)
            }

            VPN -> vpn.clearAll(context)
            ACCESSIBILITY -> acc.clearAll(context)
        }
    }
}
