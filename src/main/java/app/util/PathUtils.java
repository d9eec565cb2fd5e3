package app.util;

import android.content.Context;

/** Paths of the app's own storage. */
public class PathUtils {
    /** The app's data directory (/data/data/<package> on a device), without a trailing slash. */
    public static String dataDir(Context context) {
        return context.getApplicationInfo().dataDir;
    }
}
