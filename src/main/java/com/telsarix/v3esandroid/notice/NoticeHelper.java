package com.telsarix.v3esandroid.notice;

import android.app.Activity;

import com.telsarix.v3esandroid.AppResources;
import com.telsarix.v3esandroid.R;
import com.telsarix.v3esandroid.common.dialog.DialogHelper;
import com.telsarix.v3esandroid.settingmgr.SettingsStore;

import patch.PatchHelper;

/**
 * The patch notice that remote config asks for (MainActivity: state "1" optional, "2" required).
 * Confirming opens the patch URL (PatchHelper.openPatchUrl: Play Store links only); declining a
 * required patch closes the screen.
 */
public final class NoticeHelper {
    private NoticeHelper() {
    }

    public static void showNotice(Activity activity, String version, String url, boolean required) {
        SettingsStore store = new SettingsStore(activity);
        store.putString("patch_url", url);
        store.putString("patch_optionYN", required ? "Y" : "N");
        DialogHelper.showConfirmDialog(activity, activity.getString(R.string.notice_patch_title),
                activity.getString(R.string.notice_patch_message, version),
                v -> PatchHelper.openPatchUrl(activity, v.getId() == AppResources.ViewIds.confirm_right_button));
    }
}
