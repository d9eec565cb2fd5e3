/*
 * Runs as a WorkManager worker that carries out one app-lock job, picked by the PARAM_TYPE input.
 * If the app-control preference is off, it succeeds without doing anything. For other jobs it
 * enables the lock service. TYPE_ADD locks a single package and builds its AppInfoItem. TYPE_INIT
 * starts the service and loads the installed apps through AppBlockStartTask, which calls back into
 * onAppsLoaded. TYPE_INIT and TYPE_INQUIRY then send request 11, and its reply in
 * onRequestCompleted replaces the stored locked-package list. The callbacks and startWork all
 * complete the same future.
 */
package com.telsarix.v3esandroid.appblock

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import androidx.concurrent.futures.ResolvableFuture
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.telsarix.v3esandroid.apiserver.AppLockApiHelper
import com.telsarix.v3esandroid.apiserver.applock.AppLockReqData
import com.telsarix.v3esandroid.apiserver.applock.AppLockResData
import com.telsarix.v3esandroid.apiserver.listener.AppLockApiListener
import com.telsarix.v3esandroid.appblock.applist.AppListCache
import com.telsarix.v3esandroid.appblock.runnable.AppBlockListener
import com.telsarix.v3esandroid.appblock.runnable.AppBlockStartTask
import com.telsarix.v3esandroid.appblock.runnable.AppBlockTaskStopper
import com.telsarix.v3esandroid.appblock.runnable.ImageResizeAsyncTask
import com.telsarix.v3esandroid.appblock.service.LockServiceHolder
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper
import com.telsarix.v3esandroid.main.AppLogger
import com.telsarix.v3esandroid.service.StaticService
import com.telsarix.v3esandroid.settingmgr.SettingsStore
import com.google.common.util.concurrent.ListenableFuture
import appinfo.AppInfoItem
import java.util.Locale

class AppLockEntryWorker(
    context: Context,
    workerParams: WorkerParameters
) :
    ListenableWorker(context, workerParams), AppLockApiListener, AppBlockListener {

    companion object {
        const val TYPE_INIT = 0
        const val TYPE_INQUIRY = 1
        const val TYPE_ADD = 2

        const val appInitTag = "TAG_APP_INIT"
        const val appInquiryTag = "TAG_APP_INQ"
        const val appAddTag = "TAG_APP_ADD"

        internal const val paramType = "PARAM_TYPE"
        internal const val paramPkgName = "PARAM_PKG_NAME"

        /**
         * Both fields live in the companion object and are shared by every worker instance.
         * loading is true while the app list is being built, and listener receives the loaded
         * apps.
         */
        var loading = false
        var listener: AppBlockListener? = null
    }

    val context = context
    private val apiHelper = AppLockApiHelper(context)
    /**
     * Completed by startWork or by a callback. A ResolvableFuture keeps only the first value it is
     * set to.
     */
    val future: ResolvableFuture<Result> = ResolvableFuture.create()
    /**
     * If the key is missing the value is 0, so the job runs as TYPE_INIT.
     */
    private val type = inputData.getInt(paramType, 0)

    override fun onRequestCompleted(reqType: Int, data: AppLockResData?) {
        if (data == null) {
            future.set(Result.failure())
            return
        }
        val resultCode = data.code
        AppLogger.log("Result = $resultCode")
        // Any code other than "1000", even a successful HTTP reply, counts as a failure.
        if (resultCode != "1000") {
            future.set(Result.failure())
            return
        }
        when (reqType) {
            9 -> {
                data.noIcons
            }
            // 11 is the request type that startWork sends.
            11 -> {
                val apps = data.apps
                if (apps == null) {
                    future.set(Result.failure())
                    return
                }
                // The cache of type 1001 is created and registered with the block view factory the
                // first time it is needed.
                var list = AppBlockManager.getInstance(context)
                    .getListByType(1001) as AppListCache?
                if (list == null) {
                    list = AppListCache.create(context)
                    AppBlockManager.getInstance(context)
                        .registerFactory(list!!, AppBlockViewFactory())
                }
                val items = list!!.lockedAppList
                // The server's list replaces the local list completely. Entries with no package
                // name are skipped.
                items.clear()
                for (packageName in apps) {
                    val item = packageName.packageName ?: continue
                    items.add(item)
                }
                list!!.save()
                // The service is refreshed after saving, so it reads the new list.
                LockServiceHolder.getOrCreate(context).service.refresh()
            }
        }
    }

    override fun onAppsLoaded(items: ArrayList<AppInfoItem>?) {
        // A null list returns without completing the future, so this path gives no result.
        if (items == null) {
            return
        }
        submitApps(items)
    }

    override fun onTaskComplete(result: Any?) {}

    private fun submitApps(items: ArrayList<AppInfoItem>) {
        // Icons are resized in the background. When that finishes, the loaded flag is cleared, the
        // list goes to the shared listener and the worker succeeds.
        val task = ImageResizeAsyncTask(context, null) {
            loading = false
            // call to next
            listener?.onAppsLoaded(items)
            // finish worker
            future.set(Result.success())
        }
        task.execute(items)
    }

    fun stopAppTask() {
        AppBlockTaskStopper.stopAll()
    }

    // add new app
    private fun registerApp(pkgName: String) {
        // The package is locked before it is checked, so it stays locked even if the lookups below
        // fail.
        LockServiceHolder.getOrCreate(context).service.addLockedPackage(pkgName)
        try {
            val pm = context.packageManager
            // package name validation
            val pkgInfo = pm.getPackageInfo(pkgName, 0)
            val launchIntent = pm.getLaunchIntentForPackage(pkgName) ?: return
            val appList = pm.queryIntentActivities(launchIntent, 0)
            if (appList.isEmpty() || appList[0].activityInfo == null) {
                return
            }

            val appTitle = appList[0].loadLabel(pm).toString()
            val appIcon = AppBlockStartTask.drawableToBitmap(appList[0].loadIcon(pm))
            val className = appList[0].activityInfo.name
            // Keeps the part after the last dot, for example "a.b.Main" becomes "Main". A name
            // with no dot gives lastIndexOf -1, so the whole name is kept.
            val activity = className.substring(className.lastIndexOf('.') + 1)

            val appInfo = AppInfoItem()
            appInfo.packageName = pkgName
            appInfo.name = appTitle

            try {
                // Reads the label resource again under English, Korean and Japanese settings. If
                // the label is not a resource, the lookup fails and the localized names stay
                // unset, but registration still goes on.
                val pinfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)
                val config = Configuration()
                val curRes = pm.getResourcesForApplication(pkgName)
                config.locale = Locale("en")
                curRes.updateConfiguration(config, context.resources.displayMetrics)
                val englishLabel = curRes.getString(pinfo.labelRes)
                appInfo.nameEn = englishLabel
                config.locale = Locale("ko")
                curRes.updateConfiguration(config, context.resources.displayMetrics)
                val koreanLabel = curRes.getString(pinfo.labelRes)
                appInfo.nameKo = koreanLabel
                config.locale = Locale("ja")
                curRes.updateConfiguration(config, context.resources.displayMetrics)
                val japaneseLabel = curRes.getString(pinfo.labelRes)
                appInfo.nameJa = japaneseLabel
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }

            appInfo.version = pkgInfo.versionName
            appInfo.activityName = activity
            appInfo.icon = appIcon

            val list = ArrayList<AppInfoItem>()
            list.add(appInfo)
            submitApps(list)
        } catch (ignore: PackageManager.NameNotFoundException) {
        }
    }

    override fun startWork(): ListenableFuture<Result> {
        // check feature
        val setStore = SettingsStore(context)
        // With the feature off, the worker reports success so it is not retried.
        val useAppBlock = setStore.getBoolean("preference_app_control_use_yn", false)
        if (!useAppBlock) {
            future.set(Result.success())
            return future
        }
        LockServiceHolder.getOrCreate(context).service.setEnabled(true)
        if (type == TYPE_INIT) {
            StaticService.refreshNotification(context)
            LockServiceHolder.getOrCreate(context).service.start()

            // loading stays true until the resize task in submitApps finishes.
            loading = true
            val task = AppBlockStartTask(context, false)
            task.setListener(this)
            task.execute()
        } else if (type == TYPE_ADD) {
            // TYPE_ADD never reaches the server request. A missing package name makes the job
            // fail.
            inputData.getString(paramPkgName)?.let {
                registerApp(it)
                future.set(Result.success())
                return future // no need request now
            }
            // not valid package error
            future.set(Result.failure())
            return future
        }
        // request to server
        val req = AppLockReqData()
        val setting = SettingsStore(context)
        var custSeq = setting.getString("preference_cust_seq", null)
        var deviceSeq = setting.getString("preference_device_seq", null)
        req.custSeq = custSeq?.toLong()
        req.deviceSeq = deviceSeq?.toLong()
        req.pushToken = FcmTokenHelper.getStoredToken(context)
        // The result depends only on whether the customer number, device number and push token are
        // present. The request below is sent either way.
        if (custSeq == null || deviceSeq == null || req.pushToken == null) {
            future.set(Result.failure())
        } else {
            future.set(Result.success())
        }
        apiHelper.requestAsync(11, req, this)
        return future
    }
}
