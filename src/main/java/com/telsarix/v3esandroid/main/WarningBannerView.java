package com.telsarix.v3esandroid.main;

import android.content.Context;
import android.net.VpnService;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;
import com.telsarix.v3esandroid.webfiltering.WebFilterSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner on the main screen that tells of protection features switched on that cannot run
 * (their permission is missing). It shows only while there is one; a click opens
 * WarningBannerDetailActivity (MainActivity.onClick), which lists them.
 */
public class WarningBannerView extends LinearLayout {
    private final TextView text;

    public WarningBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        text.setId(R.id.warning_banner_text);
        text.setTextColor(context.getColor(android.R.color.white));
        addView(text);
        updateVisibility();
    }

    /** String ids of the features that are on but cannot run. */
    public static List<Integer> findIssues(Context context) {
        SettingsStore store = new SettingsStore(context);
        List<Integer> issues = new ArrayList<>();
        if (store.getBoolean("preference_app_control_use_yn", false) && !Settings.canDrawOverlays(context)) {
            issues.add(R.string.warning_banner_app_control);
        }
        if (WebFilterSettings.isWebFilterUsed(context) && VpnService.prepare(context) != null) {
            issues.add(R.string.warning_banner_web_filter);
        }
        if (store.getBoolean("preference_noti_icon_state", true)
                && !NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            issues.add(R.string.warning_banner_notification);
        }
        return issues;
    }

    public void updateVisibility() {
        int count = findIssues(getContext()).size();
        text.setText(getContext().getString(R.string.warning_banner_count, count));
        setVisibility(count == 0 ? GONE : VISIBLE);
    }
}
