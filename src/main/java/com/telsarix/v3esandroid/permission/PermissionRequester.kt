package com.telsarix.v3esandroid.permission

import android.app.Activity

/**
 * Opens the system screen or prompt for one permission type; the explanation dialogs of PermissionDialog
 * call it once the user agrees. The work is PermissionRequest.requestPermissionType's.
 */
object PermissionRequester {
    fun request(activity: Activity, type: PermissionType) {
        PermissionRequest.requestPermissionType(activity, type)
    }
}
