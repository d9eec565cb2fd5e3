package com.telsarix.v3esandroid.appblock.runnable

import android.content.Context
import android.graphics.Bitmap
import android.util.Base64
import appinfo.AppInfoItem
import com.telsarix.v3esandroid.apiserver.AppLockApiHelper
import com.telsarix.v3esandroid.apiserver.applock.AppLockReqData
import com.telsarix.v3esandroid.apiserver.applock.array.Apps
import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs the icon uploads (request type 10) one after another on a worker thread. stop() lets the
 * queued uploads finish and takes no more; stopAll() drops them too.
 */
object AppBlockTaskStopper {
    /** Told for each icon the server accepted. */
    interface Callback {
        fun onAppResult(data: AppInfoItem)
    }

    private var executor: ExecutorService? = null

    @Synchronized
    fun uploadIcon(
        context: Context,
        item: AppInfoItem,
        custSeq: Long,
        deviceSeq: Long,
        pushToken: String,
        callback: Callback
    ) {
        var exec = executor
        if (exec == null || exec.isShutdown) {
            exec = Executors.newSingleThreadExecutor()
            executor = exec
        }
        val appContext = context.applicationContext
        exec!!.execute {
            val app = Apps()
            app.appSeq = item.appSeq
            app.packageName = item.packageName
            app.activityName = item.activityName
            item.icon?.let { app.icon = encodeIcon(it) }
            val req = AppLockReqData()
            req.custSeq = custSeq
            req.deviceSeq = deviceSeq
            req.pushToken = pushToken
            req.apps = arrayListOf(app)
            val res = AppLockApiHelper(appContext).requestSync(10, req)
            if (res != null && res.code == "1000") {
                callback.onAppResult(item)
            }
        }
    }

    /** Finishes the queued uploads, then ends the worker thread. */
    @Synchronized
    fun stop() {
        executor?.shutdown()
    }

    /** Ends the worker thread at once; queued uploads are dropped. */
    @Synchronized
    fun stopAll() {
        executor?.shutdownNow()
        executor = null
    }

    private fun encodeIcon(icon: Bitmap): String {
        val out = ByteArrayOutputStream()
        icon.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
