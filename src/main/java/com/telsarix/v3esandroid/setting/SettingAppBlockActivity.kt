package com.telsarix.v3esandroid.setting

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import appinfo.AppInfoItem
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.appblock.applist.AppListCache
import com.telsarix.v3esandroid.appblock.view.AppListAdapter
import com.telsarix.v3esandroid.databinding.AppBlockListBinding

/**
 * App control settings: the apps the server's locked list names that are installed here, or the empty
 * view. Opened from the settings screen (ScreenNavigator.openAppControlSettings).
 */
class SettingAppBlockActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: AppBlockListBinding = DataBindingUtil.setContentView(this, AppResources.LayoutIds.activity_setting_appblock)
        binding.toolbar.setNavigationOnClickListener { finish() }
        val apps = AppListCache.getInstance(this).lockedAppList.mapNotNull { pkg ->
            try {
                val info = packageManager.getApplicationInfo(pkg, 0)
                AppInfoItem().apply { packageName = pkg; name = packageManager.getApplicationLabel(info).toString() }
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.list.adapter = AppListAdapter(apps)
        binding.appBlockListGroup.visibility = if (apps.isEmpty()) View.GONE else View.VISIBLE
        binding.appBlockListEmptyGroup.visibility = if (apps.isEmpty()) View.VISIBLE else View.GONE
    }
}
