package app.session2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The permission part of a problem report: each permission the app asks for, and whether it is granted. */
public class PermissionInfoReport {
    public String build(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    boolean granted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                    sb.append(permission).append(" : ").append(granted ? "GRANTED" : "DENIED").append('\n');
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            sb.append("N/A\n");
        }
        return sb.toString();
    }
}
