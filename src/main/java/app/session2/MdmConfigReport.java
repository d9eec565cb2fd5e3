package app.session2;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

/** The MDM part of a problem report: the managed configuration the app received, one key a line. */
public class MdmConfigReport {
    public String build(Context context) {
        StringBuilder sb = new StringBuilder();
        RestrictionsManager manager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = manager != null ? manager.getApplicationRestrictions() : null;
        if (restrictions == null || restrictions.isEmpty()) {
            return "no Configurations\n";
        }
        for (String key : restrictions.keySet()) {
            sb.append(key).append(" : ").append(restrictions.get(key)).append('\n');
        }
        return sb.toString();
    }
}
