/*
 * Supplies the overlay view and the activity intent that make up the app-block screen.
 */
package com.telsarix.v3esandroid.appblock

import android.content.Context
import android.content.Intent
import com.telsarix.v3esandroid.appblock.view.AppBlockActivity
import com.telsarix.v3esandroid.appblock.view.AppBlockOverlayView
import com.telsarix.v3esandroid.appblock.view.BlockOverlayBase

class AppBlockViewFactory: LockScreenFactory {
    override fun createView(context: Context): BlockOverlayBase {
        return AppBlockOverlayView(context)
    }

    /**
     * The intent carries only the target class and no extras.
     */
    override fun createIntent(context: Context): Intent {
        return Intent(context, AppBlockActivity::class.java)
    }
}
