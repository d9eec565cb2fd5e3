/*
 * Reacts to broadcast actions about the VPN state. A crash action restarts web filtering with
 * every stored package, and a stopped status posts a notice. Both happen only when the saved
 * filter switch is "Y" and the saved filter type is 0. A running status always posts the running
 * notice. Each branch builds its own settings and notification objects for the broadcast, so
 * nothing is kept between calls.
 */
package com.telsarix.v3esandroid.networkcapture

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.telsarix.v3esandroid.database.AppPackageRepository
import com.telsarix.v3esandroid.database.entity.AppPackageInfo
import com.telsarix.v3esandroid.main.AppLogger
import com.telsarix.v3esandroid.notimgr.VpnNotificationManager
import com.telsarix.v3esandroid.settingmgr.SettingsStore as PreferenceStore
import com.telsarix.v3esandroid.webfiltering.WebFilterManager

class VpnStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        AppLogger.log("RECEIVED>>>>>>> ${intent?.action}")

        when (intent?.action) {
            "com.telsarix.vpn.action.Crashed" -> {
                //웹필터 설정값이 켜져있고, 웹필터 유형이 0일 때만 패키지 목록으로 웹필터 시작
                val preferenceStore = PreferenceStore(context)
                val webFilterValue = preferenceStore.getString(
                    "preference_web_filter_use_yn",
                    "N") == "Y"
                // The default of 1 means an unset type fails the check, so neither gated branch
                // acts until type 0 has been saved.
                val webFilterType = preferenceStore.getInt(
                    "preference_web_filter_type",
                    1) == 0

                if (webFilterValue && webFilterType){
                    // The context is nullable here, so the package lookup and the filter restart
                    // are skipped when it is null.
                    if(context != null) {
                        val webFilterStore = AppPackageRepository()
                        val list: List<AppPackageInfo> = webFilterStore.getAllPackages()
                        WebFilterManager.start(context, list, true)
                    }
                }
            }

            "STATUS_STOPPED" -> {
                //웹필터 설정값이 켜져있고, 웹필터 유형이 0일 때만 끊긴 VPN 상태 공지
                val preferenceStore = PreferenceStore(context)
                val webFilterValue = preferenceStore.getString(
                    "preference_web_filter_use_yn",
                    "N") == "Y"
                val webFilterType = preferenceStore.getInt(
                    "preference_web_filter_type",
                    1) == 0

                if (webFilterValue && webFilterType) {
                    VpnNotificationManager(context).onVpnStopped()
                }
            }

            "STATUS_RUNNING" -> {
                // Unlike the stopped case, this notice is not gated by the web filter settings.
                VpnNotificationManager(context).onVpnRunning()
            }
        }
    }

}
