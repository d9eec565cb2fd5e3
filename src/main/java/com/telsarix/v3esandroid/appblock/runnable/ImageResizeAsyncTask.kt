/*
 * Sends a list of apps through AppLockApiHelper in batches, then uploads icons for the apps the
 * server reports as lacking one. doInBackground reads the stored customer seq, device seq and push
 * token, sends the batches and collects the responses. For each missing-icon entry it hands the
 * matching app to AppBlockTaskStopper.uploadIcon, with this task as the callback. onAppResult
 * counts each finished upload and publishes progress, and onProgressUpdate moves the optional bar
 * and stops the stopper once every counted icon is done. The listener gets onTaskComplete(null)
 * when doInBackground returns.
 */
package com.telsarix.v3esandroid.appblock.runnable

import android.content.Context
import android.os.AsyncTask
import android.widget.ProgressBar
import appinfo.AppInfoItem
import com.telsarix.v3esandroid.apiserver.AppLockApiHelper
import com.telsarix.v3esandroid.apiserver.applock.AppLockReqData
import com.telsarix.v3esandroid.apiserver.applock.AppLockResData
import com.telsarix.v3esandroid.apiserver.applock.array.Apps
import com.telsarix.v3esandroid.appblock.applist.AppListCache
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper
import com.telsarix.v3esandroid.settingmgr.SettingsStore

class ImageResizeAsyncTask constructor(
    private val context: Context,
    private val progressBar: ProgressBar?,
    private val listener: AppBlockListener
) : AsyncTask<List<AppInfoItem>?, Int?, Void?>(), AppBlockTaskStopper.Callback {
    private val results: MutableList<AppInfoItem?> = ArrayList<AppInfoItem?>()
    private var total = 0
    private var done = 0
    private var packages: HashSet<String>? = AppListCache.getInstance(context).getDefaultPackages()

    /**
     * Called for each uploaded icon; scales progress to the bar's max, or to total when there is
     * no bar. With max 100, total 40 and done 10, it publishes 25.
     */
    override fun onAppResult(data: AppInfoItem) {
        results.add(data)
        done++
        publishProgress(done * (progressBar?.max ?: total) / total)
    }

    override fun doInBackground(vararg params: List<AppInfoItem>?): Void? {
        val param: List<AppInfoItem>? = params[0]
        val reqData = AppLockReqData()
        var apps: Apps? = null
        val listResData: MutableList<AppLockResData> = ArrayList<AppLockResData>()
        val store = SettingsStore(context)
        val custSeq = store.getString("preference_cust_seq", null)
        // Without the customer seq, device seq or push token, nothing is sent, and onPostExecute
        // still notifies the listener.
        if (custSeq == null) {
            return null
        }
        val deviceSeq = store.getString("preference_device_seq", null)
        if (deviceSeq == null) {
            return null
        }
        val pushToken = FcmTokenHelper.getStoredToken(context)
        if (pushToken == null) {
            return null
        }
        reqData.setCustSeq(custSeq.toLong())
        reqData.setDeviceSeq(deviceSeq.toLong())
        reqData.setPushToken(pushToken)
        reqData.setApps(ArrayList<Apps>())

        val apiHelper = AppLockApiHelper(context)
        // Apps are sent to the server in batches of 20; the rest goes with the last item
        for (i in 0..<param!!.size) {
            apps = Apps()
            apps.setName(param.get(i).getName())
            apps.setPackageName(param.get(i).getPackageName())
            apps.setVersion(param.get(i).getVersion())
            apps.setActivityName(param.get(i).getActivityName())
            apps.setNameKo(param.get(i).getNameKo())
            apps.setNameJa(param.get(i).getNameJa())
            apps.setNameEn(param.get(i).getNameEn())
            reqData.getApps()!!.add(apps)

            // Flushes at i = 19, 39 and so on. A batch is cleared only when a response arrives, so
            // a failed batch is resent together with the next one. For 45 apps, requests go out at
            // i = 19, 39 and 44.
            if (i != 1 && (i + 1) % 20 == 0) {
                val resData = apiHelper.requestSync(9, reqData)
                if (resData != null) {
                    listResData.add(resData)
                    reqData.getApps()!!.clear()
                }
            } else if ((i + 1) == param.size) {
                val resData = apiHelper.requestSync(9, reqData)
                if (resData != null) {
                    listResData.add(resData)
                }
            }
        }

        val listImage: MutableList<ByteArray?> = ArrayList<ByteArray?>()
        // Counted over every response before any upload starts.
        total = listResData.filter { Integer.parseInt(it.getCode()) == 1000 }
            .sumOf { it.getNoIcons()?.size ?: 0 }
        for (resData in listResData) {
            if (Integer.parseInt(resData.getCode()) == 1000 && (resData.getNoIcons() != null)) {
                // A code-1000 response with an empty icon list stops the stopper without any
                // upload; any other code, or a null list, does the same in the outer else branch.
                if (resData.getNoIcons() != null && resData.getNoIcons()!!.isEmpty()) {
                    AppBlockTaskStopper.stop()
                } else {
                    for (noIcons1 in resData.getNoIcons()!!) {
                        // Every supplied app that matches both the package and activity name gets
                        // the server's app seq and is uploaded with this task as the callback.
                        for (item in param) {
                            if (
                                    item.getPackageName() == noIcons1.getPackageName() &&
                                    item.getActivityName() == noIcons1.getActivityName()
                            ) {
                                item.setAppSeq(noIcons1.getAppSeq())
                                AppBlockTaskStopper.uploadIcon(context, item, custSeq.toLong(), deviceSeq.toLong(), pushToken, this)
                            }
                        }
                    }
                }
            } else {
                AppBlockTaskStopper.stop()
            }
        }

        return null
    }

    protected override fun onPostExecute(result: Void?) {
        listener.onTaskComplete(null)
    }

    protected override fun onProgressUpdate(vararg values: Int?) {
        if (progressBar != null) {
            progressBar.setProgress(values[0] ?: 0)
        }
        // Runs on the main thread after each progress step; once done catches up with total, the
        // stopper is stopped.
        if (done == total) {
            AppBlockTaskStopper.stop()
        }
    }

    protected override fun onPreExecute() {
        // Resets the collected results and counters before the background work starts, so
        // onAppResult and onProgressUpdate begin from zero.
        if (!results.isEmpty()) {
            results.removeAll(results)
        }
        total = 0
        done = 0
    }
}
