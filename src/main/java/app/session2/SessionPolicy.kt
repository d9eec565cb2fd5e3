package app.session2

import android.content.Context
import app.common.CommonMethods
import app.session.Session
import app.session.Verdict
import com.telsarix.mobileurldetection.MobileUrlDetector

object SessionPolicy {
    // A whitelisted host is DISALLOWED; otherwise a non-empty host list only allows listed hosts or IPs.
    fun resolvePolicy(context: Context, session: Session) {
        val summary = session.summary
        val filter = MobileUrlDetector.instance.vpnController.settings.hostFilter.allowedHosts
        val whitelistManager = MobileUrlDetector.instance.whitelistManager
        val ipString = CommonMethods.ipFromInt(session.port)
        val verdict = if (whitelistManager.exist(context, summary)) {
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
            Verdict.ALLOWED
        }
        session.verdict = verdict
    }
}
