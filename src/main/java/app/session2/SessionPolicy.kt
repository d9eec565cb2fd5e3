/*
 * Decides a session's Verdict from the shared detector's whitelist and allowed-host list, and
 * writes it back into the session.
 */
package app.session2

import android.content.Context
import app.common.CommonMethods
import app.session.Session
import app.session.Verdict
import com.telsarix.mobileurldetection.MobileUrlDetector
import com.telsarix.mobileurldetection.whitelist.WhitelistScope

object SessionPolicy {
    // A whitelisted host is DISALLOWED; otherwise a non-empty host list only allows listed hosts or IPs.
    fun resolvePolicy(context: Context, session: Session) {
        val summary = session.summary
        val filter = MobileUrlDetector.getInstance().vpnController.detector.vpnConfig.allowedHosts
        val whitelistManager = MobileUrlDetector.getInstance().whitelistManager
        // The port value is rendered as an IP string so that the allowed-host list can match
        // either the summary or this address.
        val ipString = CommonMethods.ipFromInt(session.port)
        // The whitelist is checked first, so a listed host is disallowed even when allowedHosts
        // also names it.
        val verdict = if (whitelistManager.exist(context, summary, WhitelistScope.BOTH)) {
            Verdict.DISALLOWED
        } else if (filter.isNotEmpty()) {
            if (filter.contains(summary)) {
                Verdict.ALLOWED
            } else if (filter.contains(ipString)) {
                Verdict.ALLOWED
            } else {
                Verdict.DISALLOWED
            }
        } else {
            // An empty allowed-host list means no filtering at all.
            Verdict.ALLOWED
        }
        session.verdict = verdict
    }
}
