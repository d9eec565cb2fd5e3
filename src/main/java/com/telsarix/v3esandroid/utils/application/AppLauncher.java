package com.telsarix.v3esandroid.utils.application;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens a web address in the browser. */
public final class AppLauncher {
    private AppLauncher() {
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
