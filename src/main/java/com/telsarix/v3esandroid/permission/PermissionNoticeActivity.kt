/*
 * Shows a notice screen that describes eight permissions, each as an icon, title and description
 * filled into the same included row layout. onCreate inflates the view binding before initView
 * reads it. The confirm button closes the screen with RESULT_OK for the launching activity.
 */
package com.telsarix.v3esandroid.permission

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.telsarix.v3esandroid.AppResources
import com.telsarix.v3esandroid.databinding.PermissionsBinding

class PermissionNoticeActivity: AppCompatActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate; any access before that throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: PermissionsBinding

    private fun initView() {
        //권한 허용 안내창
        val storageTitle = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            AppResources.StringIds.STORAGE_TITLE_ALL_FILES else AppResources.StringIds.STORAGE_TITLE_LEGACY
        // Storage permission
        binding.storageLayout.permissionIcn.setImageResource(AppResources.DrawableIds.STORAGE_ICON)
        binding.storageLayout.permissionName.setText(storageTitle)
        binding.storageLayout.permissionDes.setText(AppResources.StringIds.STORAGE_DESC)
        // Notification permission
        binding.notificationLayout.permissionIcn.setImageResource(AppResources.DrawableIds.NOTIFICATION_ICON)
        binding.notificationLayout.permissionName.setText(AppResources.StringIds.NOTIFICATION_TITLE)
        binding.notificationLayout.permissionDes.setText(AppResources.StringIds.NOTIFICATION_DESC)
        // Accessibility permission
        binding.accessibilityLayout.permissionIcn.setImageResource(AppResources.DrawableIds.ACCESSIBILITY_ICON)
        binding.accessibilityLayout.permissionName.setText(AppResources.StringIds.ACCESSIBILITY_TITLE)
        binding.accessibilityLayout.permissionDes.setText(AppResources.StringIds.ACCESSIBILITY_DESC)
        // VPN permission
        binding.vpnLayout.permissionIcn.setImageResource(AppResources.DrawableIds.VPN_ICON)
        binding.vpnLayout.permissionName.setText(AppResources.StringIds.VPN_TITLE)
        binding.vpnLayout.permissionDes.setText(AppResources.StringIds.VPN_DESC)
        // Admin permission
        binding.adminLayout.permissionIcn.setImageResource(AppResources.DrawableIds.ADMIN_ICON)
        binding.adminLayout.permissionName.setText(AppResources.StringIds.ADMIN_TITLE)
        binding.adminLayout.permissionDes.setText(AppResources.StringIds.ADMIN_DESC)
        // Usage stats permission
        binding.usageLayout.permissionIcn.setImageResource(AppResources.DrawableIds.USAGE_ICON)
        binding.usageLayout.permissionName.setText(AppResources.StringIds.USAGE_TITLE)
        binding.usageLayout.permissionDes.setText(AppResources.StringIds.USAGE_DESC)
        // Overlay permission
        binding.overlayLayout.permissionIcn.setImageResource(AppResources.DrawableIds.OVERLAY_ICON)
        binding.overlayLayout.permissionName.setText(AppResources.StringIds.OVERLAY_TITLE)
        binding.overlayLayout.permissionDes.setText(AppResources.StringIds.OVERLAY_DESC)
        // DND permission
        binding.dndLayout.permissionIcn.setImageResource(AppResources.DrawableIds.DND_ICON)
        binding.dndLayout.permissionName.setText(AppResources.StringIds.DND_TITLE)
        binding.dndLayout.permissionDes.setText(AppResources.StringIds.DND_DESC)

        // The activity itself is the listener, and onClick tells views apart by identity.
        binding.confirmButton.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Only the confirm button is matched; clicks from any other view do nothing. Leaving by
        // another route, such as back, keeps the default RESULT_CANCELED.
        when (view) {
            // 확인 버튼을 클릭한 경우
            binding.confirmButton -> {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be set before initView, since every row setup dereferences it.
        binding = PermissionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initView()
    }
}
