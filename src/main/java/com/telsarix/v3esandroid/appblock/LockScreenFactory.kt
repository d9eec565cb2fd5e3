package com.telsarix.v3esandroid.appblock

import android.content.Context
import android.content.Intent
import com.telsarix.v3esandroid.appblock.view.BlockOverlayBase

/** Makes the lock screen for a locked-app list: as an overlay view or as an activity intent. */
interface LockScreenFactory {
    fun createView(context: Context): BlockOverlayBase
    fun createIntent(context: Context): Intent
}
