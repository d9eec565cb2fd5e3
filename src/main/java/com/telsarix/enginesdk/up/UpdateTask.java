/*
 * Runs one engine update at a time as an AsyncTask whose single instance is made by create() and
 * read through getInstance(). The constructor picks a live-test mode (a cached live-test license,
 * an active in-house test, or an early-adopter bucket) and records it in the config.
 * doInBackground starts a ProgressThread that polls engine counters every 100 ms while runUpdate
 * drives the update, and it may rerun the update once in live-test mode. onPostExecute turns
 * resultCode into listener and callback calls, then release() counts down the shared latch and
 * clears the instance. The running flag, resultCode and the result field are shared between the
 * worker and the progress thread.
 */
package com.telsarix.enginesdk.up;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.telsarix.enginesdk.AHLOHAClient;
import com.telsarix.enginesdk.ConnectivityChangeReceiver;
import com.telsarix.enginesdk.EngineMetadata;
import com.telsarix.enginesdk.EngineUpdater;
import com.telsarix.enginesdk.LatchHolder;
import com.telsarix.enginesdk.MmsvManager;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SdkCommandLogger;

import java.io.File;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class UpdateTask extends AsyncTask<String, Integer, UpdateResult>
        implements ConnectivityChangeReceiver.ConnectivityListener, LatchHolder
{
    /**
     * Mixed with the app version code when isEarlyAdopter places a device in a bucket.
     */
    private static final int HASH_MULTIPLIER = 192837481;
    private static final String LOG_TAG = "Updater";
    private static volatile UpdateTask instance = null;
    /**
     * Codes that isFailureCode does not treat as failures: 0, 2 and -1031.
     */
    private static final int[] ignoredResults;
    /**
     * One latch with count 1 per run, made in doInBackground and counted down by release().
     * getLatch hands it to waiters and returns null before a run and after release.
     */
    private static CountDownLatch doneLatch;
    private UpdateCallback callback;
    private UpdateConfig config;
    private EngineManagerWrapper engineManager;
    /**
     * Volatile because runUpdate clears it on the worker thread while ProgressThread reads it to
     * end its polling loop.
     */
    private volatile boolean running;
    private MmsvManager mmsvManager;
    private final UpdateListener events;
    /**
     * Set to the finishing thread's id when a run ends with -3017 or -401, and compared by
     * cleanupForTid; -1 means no owner.
     */
    private int ownerTid;
    private String packageName;
    private int resultCode;
    private UpdateResult result;
    private ProgressThread progressThread;
    /**
     * Cleared by onConnectivityChanged; runUpdate then reports -1031 as -1036.
     */
    private boolean updateAllowed;

    static
    {
        ignoredResults = new int[] { 0, 2, -1031 };
    }

    /**
     * The mode is chosen in priority order. A valid cached live-test license turns ILT on, clears
     * IHLT and persists that through storeSettings. Failing that, an active in-house test turns
     * IHLT on with its target. Otherwise both stay off and the early-adopter flag comes from the
     * bucket check. At most one of ILT and IHLT is on when construction ends.
     */
    private UpdateTask(UpdateConfig config, UpdateCallback callback, UpdateListener listener)
    {
        ownerTid = -1;
        updateAllowed = true;
        this.config = config;
        result = new UpdateResult();
        this.callback = callback;
        progressThread = new ProgressThread();
        engineManager = new EngineManagerWrapper(this);
        packageName = config.getContext().getPackageName();
        events = listener;
        mmsvManager = MmsvManager.getInstance();
        if(hasValidCachedLicense()) {
            config.setIltOn(true);
            config.setIhltOn(false);
            config.setIhltTarget(EngineUpdater.ErrorLevel.LEVEL_NONE);
            storeSettings(config.getContext());
        } else if(isInHouseLiveTest(config.getContext())) {
            config.setIltOn(false);
            config.setIhltOn(true);
            config.setIhltTarget(mmsvManager.getInHouseTarget());
        } else {
            config.setIltOn(false);
            config.setIhltOn(false);
            if(isEarlyAdopter()) {
                config.setEarlyAdopter(true);
            } else {
                config.setEarlyAdopter(false);
            }
        }
    }

    /**
     * Answers whether the live-test settings apply to this app. Null arguments or a negative
     * version give false. Type 1 matches when the internal version is 0 (matching any app version)
     * or equals the app version code, so internal 57 against app 56 fails. Type 2 also needs an
     * installed package named in the external-version map whose versionCode equals the mapped
     * value. Any other type gives false.
     */
    private boolean isVersionMatched(MmsvManager mmsvManager, Context context) {
        boolean result = false;
        int internalVersion = 0;
        int externalVersion = 0;
        if((mmsvManager == null) || (context == null)) {
            result = false;
            return result;
        }
        internalVersion = mmsvManager.getInLiveTestVersion();
        if(internalVersion < 0) {
            result = false;
            return result;
        }
        externalVersion = EngineMetadata.getInt(
                EngineMetadata.MetadataId.METADATA_ID_APP_VERSION_CODE);
        if(externalVersion < 0) {
            result = false;
            return result;
        }
        int type = mmsvManager.getInLiveTestType();
        if(type == 1) {
            if(internalVersion == 0) {
                return true;
            } else if(internalVersion == externalVersion) {
                return true;
            }
        } else if(type == 2) {
            String packageName;
            HashMap<String, Integer> externalVersionLists = mmsvManager.getExternalVersions();
            if((externalVersionLists == null) || (externalVersionLists.size() == 0))
            {
                return false;
            }
            List<PackageInfo> packageInfoList =
                    context.getPackageManager().getInstalledPackages(0);
            for(PackageInfo packageInfo : packageInfoList) {
                Iterator<String> iterator = externalVersionLists.keySet().iterator();
                while(iterator.hasNext()) {
                    packageName = iterator.next();
                    if(packageName.equals(packageInfo.packageName)) {
                        if(packageInfo.versionCode ==
                                externalVersionLists.get(packageName).intValue()) {
                            if(internalVersion == 0 || externalVersion == internalVersion) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Called only after a first run returned 0. With ILT already on there is no rerun; the scan
     * just returns early if a path ends in mmsv.ini. Otherwise it tries ILT, then the in-house
     * live test: it turns that mode on, reports the event, snapshots the result and reruns. A
     * rerun that returns 2 is undone, restoring the snapshot and code 0.
     */
    private void retryWithLiveTest(String s) {
        if (config.isIltOn()) {
            // Already in live test mode: only scans the updated files, no retry
            for(String updatedFilePath : result.getUpdatedFiles()) {
                if(updatedFilePath.endsWith("mmsv.ini")) {
                    return;
                }
            }
        } else if(hasValidCachedLicense()) {
            SDKLogger.log("Updater", "Turn on ILT, try to update one more time.");
            config.setIltOn(true);
            AHLOHAClient.reportEventCallback(3, 32, 0, null);
            // The snapshot is needed because runUpdate hands the same result field to the engine
            // again and returns it.
            UpdateResult _result = result.copy();
            result = runUpdate(s);
            if (resultCode == 2) {
                result = _result;
                resultCode = 0;
            }
        } else if (isInHouseLiveTest(config.getContext())) {
            SDKLogger.log("Updater", "Turn on In-House Live Test, try to update one more time.");
            config.setIhltOn(true);
            config.setIhltTarget(mmsvManager.getInHouseTarget());
            AHLOHAClient.reportEventCallback(3, 32, 0, null);
            UpdateResult _result = result.copy();
            result = runUpdate(s);
            if (resultCode == 2) {
                result = _result;
                resultCode = 0;
            }
        }
    }

    /**
     * Releases the instance only when its last code was -3017 or -401 and tid matches the recorded
     * owner; otherwise it does nothing.
     */
    public static void cleanupForTid(int tid)
    {
        if(instance == null) 
            return;

        if((instance.resultCode == -3017 || instance.resultCode == -401) &&
                instance.ownerTid == tid)
            instance.release();
    }

    /**
     * The connectivity listener is registered only around the engine call, so a drop during the
     * update can clear updateAllowed. Clearing running lets ProgressThread leave its loop and
     * publish final counts. Unless the code is -3017 or -401, setOption, clearOption and
     * setStringOption are then called with the base path and SDK version, the Android ID, and the
     * profile path and package. Any nonzero step turns the code into -3017, and a plain 0 goes
     * through events.confirm, which may replace it.
     */
    private UpdateResult runUpdate(String profilePath)
    {
        SDKLogger.log("Updater", config.toString());
        ConnectivityChangeReceiver.addListener(this);
        resultCode = engineManager.update(config, result);
        ConnectivityChangeReceiver.removeListener(this);
        if((resultCode == -1031) && (!updateAllowed)) {
            resultCode = -1036;
        }
        SDKLogger.log("Updater", "[UpdateAsyncTask] Update result: " + resultCode);
        running = false;
        if(resultCode != -3017 && resultCode != -401) {
            int option = engineManager.setOption(config.getBasePath(), config.getSdkVersion());
            if(option != 0) {
                SDKLogger.log("Updater", "[UpdateAsyncTask] initUpdater failed");
                resultCode = -3017;
            } else {
                engineManager.clearOption(
                        EngineMetadata.getString(
                                EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID));
                option = engineManager.setStringOption(profilePath, packageName);
                if(option != 0) {
                    SDKLogger.log("Updater", "[UpdateAsyncTask] checkLicenseValidity failed");
                    resultCode = -3017;
                } else if(resultCode == 0) {
                    resultCode = events.confirm(resultCode);
                }
            }
        }
        return result;
    }

    /**
     * Builds a substitute result reported as success. authResult is 2000 when licenseVersion
     * equals AUTH_EXTRA and 52 otherwise, every counter is 1 and remainDays is 100. The single
     * updated file is formed from the package, so package a.b gives
     * /data/user/0/a.b/files/telsarix/engine/mmsv.ini.
     */
    private UpdateResult buildRetryResult(UpdateResult updateResult) {
        UpdateResult result = new UpdateResult();
        result.authRet = 0;
        result.remainDays = 100;
        result.profileDirPath = null;
        result.suarezRet = 0;
        if(updateResult.licenseVersion == EngineUpdater.AuthType.AUTH_EXTRA) {
            result.authResult = 2000;
        } else {
            result.authResult = 52;
        }
        result.downloaded = 1;
        result.copied = 1;
        result.totalCopied = 1;
        result.totalDownloaded = 1;
        result.updatedFiles = new String[1];
        result.updatedFiles[0] =
                String.format("/data/user/0/%s/files/telsarix/engine/mmsv.ini", packageName);
        result.licenseVersion = updateResult.licenseVersion;
        return result;
    }

    /**
     * Does nothing without an instance. Counting the latch down wakes threads waiting on
     * getLatch(), and clearing instance lets create() make a new task.
     */
    private void release() {
        if(instance == null) {
            return;
        }
        doneLatch.countDown();
        doneLatch = null;
        ownerTid = -1;
        progressThread = null;
        engineManager = null;
        instance = null;
    }

    private void storeSettings(Context context) {
        mmsvManager.saveShared(context, true, null, EngineUpdater.ErrorLevel.LEVEL_NONE);
    }

    public static UpdateTask getInstance() {
        return instance;
    }

    /**
     * The download phase maps onto 10 to 75 and the copy phase onto 75 to 100, using integer
     * division. Example: 3 of 6 downloaded gives 10 + 195 / 6 = 42, and 1 of 4 copied gives 75 +
     * 25 / 4 = 81. Copies are checked first, so once any file is copied the download count no
     * longer matters. With both totals 0 the result is 10.
     */
    private int computeProgressPercent(int downloaded, int totalDownloaded, int copied, int totalCopied) {
        if (totalDownloaded == 0 && totalCopied == 0) {
            return 10;
        }
        if (copied > 0) {
            if (totalCopied != 0)
                return 75 + 25 * copied / totalCopied;
            return 100;
        }
        if (downloaded > 0) {
            if (totalDownloaded != 0)
                return 10 + 65 * downloaded / totalDownloaded;
            return 75;
        }
        return 10;
    }

    /**
     * Uses the same tests in the same order as computeProgressPercent: 1 when both totals are 0, 3
     * once anything is copied, 2 while downloading, and 0 before any progress.
     */
    private int computeProgressState(int downloaded, int totalDownloaded, int copied, int totalCopied) {
        if (totalDownloaded == 0 && totalCopied == 0) {
            return 1;
        }
        if(copied > 0) {
            return 3;
        } else if(downloaded > 0) {
            return 2;
        }
        return 0;
    }

    /**
     * Double-checked locking on the volatile instance keeps one task alive. When a task already
     * exists it returns false without checking the arguments. A null config or callback throws and
     * leaves no instance. The task is not executed here.
     */
    public static boolean create(UpdateConfig config,
                                 UpdateCallback callback,
                                 UpdateListener listener)
            throws IllegalArgumentException {
        if (instance == null) {
            synchronized (UpdateTask.class) {
                if (instance == null) {
                    if (config == null) {
                        throw new IllegalArgumentException("UpdateAsyncTask cannot be null.");
                    }
                    if (callback == null) {
                        throw new IllegalArgumentException("UpdateAsyncTask cannot be null.");
                    }
                    instance = new UpdateTask(config, callback, listener);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * False only when the final state is 3 (copying) and the final download and copy counts equal
     * those of the last poll; states 0 to 2 always give true.
     */
    private boolean needsUpdate(UpdateResult result, CallbackInfo info) {
        final int state = computeProgressState(
                result.getDownloaded(),
                result.getTotalDownloaded(),
                result.getCopied(),
                result.getTotalCopied());
        final boolean stateOrDownload = state <= 2 || result.getDownloaded() != info.getDownloaded();
        return stateOrDownload || result.getCopied() != info.getCopied();
    }

    private boolean isFailureCode(int code) {
        for(int i = 0; i < ignoredResults.length; i++) {
            if(code == ignoredResults[i])
                return false;
        }
        return true;
    }

    /**
     * True only when the caller opted in (stable off and the early-adopter option on), mmsv holds
     * an unexpired early-adopter expiration and a non-negative percentage, and the app version
     * code and Android ID are available. The device's bucket must then be below the percentage, so
     * 30 admits buckets 0 to 29.
     */
    private boolean isEarlyAdopter() {
        if (config.isStable())
            return false;
        if (!config.isEarlyAdopterOption())
            return false;
        String earlyAdopterExpiration = mmsvManager.getEarlyAdopterExpiration();
        if (earlyAdopterExpiration == null)
            return false;
        if (mmsvManager.isDateExpired(earlyAdopterExpiration))
            return false;
        int earlyAdopterPcr = mmsvManager.getEarlyAdopterPercentage();
        if (earlyAdopterPcr < 0)
            return false;
        int appVersionCode = EngineMetadata.getInt(EngineMetadata.MetadataId.METADATA_ID_APP_VERSION_CODE);
        if (appVersionCode < 0)
            return false;
        String androidId = EngineMetadata.getString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);
        if(androidId == null) {
            return false;
        }
        // Maps the device to a bucket in 0..99 from the Android ID and app version
        BigInteger bigInteger = new BigInteger(androidId.substring(2), 16);
        long id = Math.abs((bigInteger.longValue() + appVersionCode * HASH_MULTIPLIER / 100) % 100L);
        if (id < earlyAdopterPcr) {
            SDKLogger.log("Updater", "Early Adopter percentage: " + earlyAdopterPcr
                    + ", adopter id: "+ id);
            return true;
        }
        return false;
    }

    /**
     * Expiration and target are read from shared preferences first and from mmsv.ini otherwise. A
     * target taken from mmsv.ini must lie above LEVEL_NONE and at most LEVEL_HIGH, while a nonzero
     * shared target is taken as is. Once both values are found, the expired flag, the expiration
     * and the target are saved back through saveShared before answering. Returns true only when
     * the expiration has not passed.
     */
    private boolean isInHouseLiveTest(Context context) {
        boolean bActivated = false;
        if(context == null) {
            bActivated = false;
            return bActivated;
        }
        String sharedExpiration = mmsvManager.getSharedExpiration(context);
        if(sharedExpiration == null) {
            sharedExpiration = mmsvManager.getInHouseExpiration();
            if(sharedExpiration == null) {
                SDKLogger.warn("Updater", "mmsv.ini doesn't have in-house live test");
                bActivated = false;
                return bActivated;
            }
        }
        int sharedTarget = mmsvManager.getSharedTarget(context);
        if(sharedTarget != 0) {
            SDKLogger.log("Updater", "mLocalMMSVManager.getInHouseLiveTestTarget() = " +
                    sharedTarget + " from share pref");
        } else {
            sharedTarget = mmsvManager.getInHouseTarget();
            SDKLogger.log("Updater", "mLocalMMSVManager.getInHouseLiveTestTarget() = " +
                    sharedTarget + " from mmsv.ini");
            if(sharedTarget <= EngineUpdater.ErrorLevel.LEVEL_NONE ||
                    sharedTarget > EngineUpdater.ErrorLevel.LEVEL_HIGH) {
                SDKLogger.warn("Updater", "mmsv.ini doesn't have in-house live test");
                bActivated = false;
                return bActivated;
            }
        }
        bActivated = mmsvManager.isDateExpired(sharedExpiration);
        mmsvManager.saveShared(context, bActivated, sharedExpiration, sharedTarget);
        if(bActivated) {
            SDKLogger.log("Updater", "in-house live test expired");
            bActivated = false;
            return bActivated;
        } else {
            SDKLogger.log("Updater", "in-house live test activated");
            bActivated = true;
            return bActivated;
        }
    }

    /**
     * The shared copy is checked first: a missing or passed expiration unshares it, while an
     * unexpired, version-matched one returns true, and the copy is released on every path. The
     * current mmsvManager is then checked the same way, without unsharing anything.
     */
    private boolean hasValidCachedLicense() {
        final MmsvManager _mmsvManager = MmsvManager.loadShared(config.getContext());
        if (_mmsvManager != null) {
            String expiration = _mmsvManager.getInLiveTestExpiration();
            if (expiration != null) {
                if (_mmsvManager.isDateExpired(expiration)) {
                    _mmsvManager.unshareIni(config.getContext());
                } else if (isVersionMatched(_mmsvManager, config.getContext())) {
                    _mmsvManager.release();
                    return true;
                }
            } else {
                _mmsvManager.unshareIni(config.getContext());
            }
            _mmsvManager.release();
        }
        String expiration = mmsvManager.getInLiveTestExpiration();
        if (expiration == null) {
            return false;
        }
        if (mmsvManager.isDateExpired(expiration)) {
            return false;
        }
        if (isVersionMatched(mmsvManager, config.getContext())) {
            return true;
        }
        return false;
    }

    /**
     * Listener calls come first: onData for -1111, or for -1033 with negative remaining days, and
     * onCancel for any code outside ignoredResults. The callback then gets one call: onSuccess for
     * codes of 0 or more, onCancel for -1031, onSuccess(0) with a substitute result when
     * serverResponsePeriod is set and the app is not internal, and onFailure otherwise, recording
     * the thread id first for -3017 and -401. release() runs last.
     */
    @Override
    protected void onPostExecute(UpdateResult _result) {
        super.onPostExecute(_result);
        final SdkCommandLogger commandLogger = new SdkCommandLogger(3, true, 8);
        if (resultCode == -1111 ||
                (resultCode == -1033 && _result.getRemainDays() < 0)) {
            events.onData(resultCode, _result);
        }
        if (isFailureCode(resultCode)) {
            events.onCancel(resultCode);
        }
        commandLogger.reset();
        if (resultCode >= 0) {
            callback.onSuccess(resultCode, _result);
        } else if (resultCode == -1031) {
            callback.onCancel(resultCode, _result);
        } else if (_result.serverResponsePeriod && !mmsvManager.isInternalApp()) {
            callback.onSuccess(0, buildRetryResult(_result));
        } else if (resultCode != -3017 && resultCode != -401) {
            callback.onFailure(resultCode, _result);
        } else {
            instance.ownerTid = android.os.Process.myTid();
            callback.onFailure(resultCode, _result);
        }
        commandLogger.setErrorCode(resultCode);
        release();
    }

    /**
     * The six values arrive in the order ProgressThread publishes them: percent, state,
     * downloaded, totalDownloaded, copied, totalCopied.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (callback == null) {
            return;
        }
        callback.onProgress(progress[0], progress[1], progress[2], progress[3], progress[4], progress[5]);
    }

    /**
     * Acts only under network option 1 and state 0. Nothing sets updateAllowed back to true while
     * the task lives.
     */
    @Override
    public void onConnectivityChanged(int state) {
        if(config.getNetworkOption() != 1)
            return;
        if(state == 0) {
            updateAllowed = false;
            engineManager.init();
        }
    }

    @Override
    public CountDownLatch getLatch() {
        return doneLatch;
    }

    /**
     * A leftover .su.down file is deleted before the run. The progress thread starts and the latch
     * is created before runUpdate. The join makes sure the final progress is published before
     * onComplete. params[0] is the profile path, so at least one parameter is required.
     */
    @Override
    protected UpdateResult doInBackground(String... params) {
        running = true;
        events.prepare();
        String downPath = config.getContext().getFilesDir().getAbsolutePath()
                + "/telsarix/engine/SUarez/.su.down";
        File downlockFile = new File(downPath);
        if (downlockFile.exists()) {
            downlockFile.delete();
        }
        progressThread.start();
        doneLatch = new CountDownLatch(1);
        String profilePath = params[0];
        result = runUpdate(profilePath);
        if (resultCode == 0) {
            retryWithLiveTest(profilePath);
        }
        try {
            progressThread.join();
        } catch (InterruptedException e) {
        }
        events.onComplete(resultCode);
        return result;
    }

    private class ProgressThread extends Thread
    {
        final int intervalMs;

        private ProgressThread() {
            intervalMs = 100;
        }

        @Override
        public void run() {
            CallbackInfo callbackInfo = new CallbackInfo();
            // Zeros go out before the first poll, so the callback sees the start of the run.
            publishProgress(0, 0, 0, 0, 0, 0);
            int state = 0;
            int totalDownloaded = 0;
            int downloaded = 0;
            int totalCopied = 0;
            int copied = 0;
            // Polls the engine while the update runs
            while (running) {
                // A nonzero return retries at once, skipping the sleep.
                if (0 != engineManager.registerCallback(callbackInfo)) {
                    continue;
                }
                totalDownloaded = callbackInfo.getTotalDownloaded();
                downloaded = callbackInfo.getDownloaded();
                totalCopied = callbackInfo.getTotalCopied();
                copied = callbackInfo.getCopied();
                int progress = computeProgressPercent(
                        downloaded,
                        totalDownloaded,
                        copied,
                        totalCopied);
                state = computeProgressState(
                        downloaded,
                        totalDownloaded,
                        copied,
                        totalCopied);
                publishProgress(progress, state, downloaded, totalDownloaded, copied, totalCopied);
                try {
                    Thread.sleep(intervalMs);
                } catch (InterruptedException e) {
                }
            }
            // Final counts come from the result rather than from the last poll.
            downloaded = result.getDownloaded();
            totalDownloaded = result.getTotalDownloaded();
            copied = result.getCopied();
            totalCopied = result.getTotalCopied();
            int progress = computeProgressPercent(
                    downloaded,
                    totalDownloaded,
                    copied,
                    totalCopied);
            state = computeProgressState(
                    downloaded,
                    totalDownloaded,
                    copied,
                    totalCopied);
            publishProgress(progress, state, downloaded, totalDownloaded, copied, totalCopied);

            // 100 is forced when needsUpdate is false or the code is 0 or 2; otherwise the last
            // computed percent stands.
            boolean updateNeeded = needsUpdate(result, callbackInfo);
            boolean hasResult = (resultCode == 0);
            boolean b = (resultCode == 2);
            if(!updateNeeded || hasResult || b) {
                publishProgress(100, state, downloaded, totalDownloaded, copied, totalCopied);
            }
        }
    }
}
