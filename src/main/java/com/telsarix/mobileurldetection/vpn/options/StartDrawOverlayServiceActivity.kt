/*
 * Gets the draw-over-other-apps permission on Android Q and later, starts OverlayService once it
 * is held, and reports the outcome through a static callback. A caller stores pendingListener
 * before it launches this activity. onCreate then either succeeds at once or opens the system
 * overlay settings screen, and the return from that screen runs checkOverlayPermission. Every exit
 * path invokes the listener at most once, clears it and finishes, so the next request starts from
 * an empty slot.
 */
package com.telsarix.mobileurldetection.vpn.options

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

class StartDrawOverlayServiceActivity : AppCompatActivity() {

    companion object {
        private const val overlayRequestCode = 1234
        /**
         * VpnPermissionHelper fills this static slot. It holds one callback, so a second request
         * made before this activity finishes replaces the first.
         */
        var pendingListener: ((Boolean) -> Unit)? = null
    }


    private lateinit var registerLauncher: ActivityResultLauncher<Intent>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate because result launchers must be registered before the activity
        // is started. The settings screen returns no useful result code, so the callback reads the
        // permission again instead.
        registerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            checkOverlayPermission()
        }

        // Check the permission before opening the overlay
        if (android.os.Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
            if (Settings.canDrawOverlays(this)) {
                startService(Intent(this, OverlayService::class.java))
                pendingListener?.invoke(true)
                pendingListener = null
                finish()
            } else {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                )

                registerLauncher.launch(intent)

            }
        } else {
            // Below Q the permission is treated as granted, and OverlayService is not started
            // here.
            pendingListener?.invoke(true)
            pendingListener = null
            finish()
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == overlayRequestCode) {
            checkOverlayPermission()
        }
    }

    private fun checkOverlayPermission() {
        if (android.os.Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
            if (Settings.canDrawOverlays(this)) {
                startService(Intent(this, OverlayService::class.java))
                pendingListener?.invoke(true)
            } else {
                pendingListener?.invoke(false)
            }
        }
        // Cleared on every path, including below Q where no callback fires, so a later launch
        // cannot reuse an old listener.
        pendingListener = null
        finish()
    }
}
