/*
 * Handles patch state kept in SettingsStore. checkPatchVersion compares the stored version code
 * with the installed one and resets "patch_version" after an upgrade. openPatchUrl finishes the
 * activity according to the stored patch settings. showDalbeBex builds the DalbeBex dialog, binds
 * it and shows it.
 */
package patch

import android.app.Activity
import android.content.Context
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import com.telsarix.v3esandroid.utils.application.AppInfo
import com.telsarix.v3esandroid.utils.application.AppLauncher
import dalbebex.DalbeBex
import patchlistener.ButtonClickListener

object PatchHelper {
    @JvmStatic
    fun checkPatchVersion(context: Context) {
        val store = SettingsStore(context)
        // Example: if the stored value is 0 and the installed code is 5, then "patch_version" is
        // reset and 5 is stored, so a later call with 5 resets nothing.
        val current = store.getInt("patch_current_version", 0)
        val latest = AppInfo.getVersionCode(context)
        if (current < latest) {
            store.putInt("patch_version", 0)
        }
        store.putInt("patch_current_version", latest)
    }

    @JvmStatic
    fun openPatchUrl(activity: Activity, isUrlPatch: Boolean) {
        if (isUrlPatch) {
            val url: String = SettingsStore(activity).getString("patch_url", "")
            // Only a Play Store URL is opened. Any other URL, or "" when none is stored, does
            // nothing and leaves the activity open.
            if (url.contains("play.google.com/store")) {
                AppLauncher.openUrl(activity, url)
                activity.finish()
                return
            }
        } else if (SettingsStore(activity).getString("patch_optionYN", "").equals("Y")) {
            activity.finish()
        }
    }

    @JvmStatic
    fun showDalbeBex(activity: Activity, listener: ButtonClickListener?) {
        val dialog = DalbeBex(activity, AppResources.StyleIds.patch_dialog)
        dialog.bindView(AppResources.LayoutIds.patch_dialog, listener)
        dialog.show()
    }
}
