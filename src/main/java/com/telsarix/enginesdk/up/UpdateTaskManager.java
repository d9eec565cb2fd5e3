/*
 * Runs one engine update at a time, plus authentication jobs that skip the busy check, on a shared
 * scheduler, and reports results through an UpdateListener. startUpdate picks the test mode on the
 * request, stores an UpdateContext as the busy marker and enqueues a task. That task's
 * createResult calls runUpdate, and its onEvent calls finishUpdate and then clearActiveUpdate.
 * runUpdate holds a latch for the whole update and polls engine progress every 100 ms on the
 * context's own executor. It may repeat the update once if a live test has become active. The
 * latch is released by finishUpdate or unlockIfRestoreNeeded, and getLatch exposes it to other
 * code.
 */
package com.telsarix.enginesdk.up;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telsarix.enginesdk.AHLOHAClient;
import com.telsarix.enginesdk.AsyncExecutor;
import com.telsarix.enginesdk.ConnectivityChangeReceiver;
import com.telsarix.enginesdk.EngineMetadata;
import com.telsarix.enginesdk.EngineUpdater;
import com.telsarix.enginesdk.LatchHolder;
import com.telsarix.enginesdk.MmsvManager;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SdkCommandLogger;
import com.telsarix.enginesdk.TimedPayload;

import java.io.File;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UpdateTaskManager implements LatchHolder {
    private final String		logTag							= "UTM";									// log tag name

    /**
     * Non-null while an update is queued or running, and startUpdate refuses new updates then.
     * Guarded by this and read through getActiveUpdate; it is cleared by clearActiveUpdate or by a
     * failed enqueue.
     */
    private UpdateContext activeUpdate = null; // current update context
    private final EngineManagerWrapper engine;                        // engine manager wrapper object
    private final AsyncExecutor scheduler;                             // task scheduler

    private final MmsvManager mmsvManager;                        // mmsv.ini manager object
    /**
     * Held from runUpdate's start until releaseLatch. It is volatile because getLatch reads it
     * without the lock that tryAcquireLatch and releaseLatch take.
     */
    private volatile CountDownLatch updateLatch = null;                        // update latch


    // multiplier mixed into the early adopter bucket
    private final int seed = 192837481;

    public UpdateTaskManager() {
        engine = new EngineManagerWrapper(this);
        mmsvManager = MmsvManager.getInstance();
        scheduler = new AsyncExecutor();
    }

    /**
     * Checks the shared copy of the mmsv settings first, then the local one. Returns true only
     * when a copy has an unexpired in-live-test date and matchesTargetCondition accepts it.
     */
    private boolean isIltEnabled(UpdateConfig request) {
        MmsvManager sharedManager = MmsvManager.loadShared(request.getContext());
        if (sharedManager != null) {
            String expirationDate = sharedManager.getInLiveTestExpiration();
            if (expirationDate != null) {
                // An expired shared copy is unshared; a matching one is released just before
                // returning true.
                if (sharedManager.isDateExpired(expirationDate)) {
                    sharedManager.unshareIni(request.getContext());
                } else {
                    if (matchesTargetCondition(sharedManager, request.getContext())) {
                        sharedManager.release();
                        return true;
                    }
                }
            } else {
                // A shared copy with no in-live-test date is unshared too.
                sharedManager.unshareIni(request.getContext());
            }

            // Every shared-copy path that does not return true releases the copy here, before the
            // local check.
            sharedManager.release();
        }

        // Falls back to the local settings with the same date and target checks; nothing is
        // unshared or released here.
        String expirationDate = mmsvManager.getInLiveTestExpiration();
        if (expirationDate == null) {
            return false;
        }

        if (mmsvManager.isDateExpired(expirationDate)) {
            return false;
        }

        if (matchesTargetCondition(mmsvManager, request.getContext())) {
            return true;
        }

        return false;
    }

    /**
     * Returns 0 and creates a one-count latch when none is held, or 2 when one already is;
     * runUpdate turns the 2 into -3.
     */
    private synchronized int tryAcquireLatch() {
        if (updateLatch == null) {
            updateLatch = new CountDownLatch(1);
            return 0;
        }

        return 2;
    }

    /**
     * Stops the context's progress executor, ending any scheduled poll, and drops the busy marker
     * so startUpdate accepts a new update. Expects activeUpdate to be set.
     */
    private void clearActiveUpdate() {
        synchronized (this) {
            activeUpdate.executor.shutdownNow();
            activeUpdate = null;
        }
    }

    /**
     * Chooses one mode by priority: in-live test first, then in-house live test, then early
     * adopter only when neither is active. The two live-test flags are set so at most one is on.
     * Always returns 0.
     */
    private int applyTestMode(UpdateConfig request) {
        if (isIltEnabled(request)) {
            request.setIltOn(true);
            request.setIhltOn(false);
            request.setIhltTarget(EngineUpdater.ErrorLevel.LEVEL_NONE);
            enableLiveTest(request.getContext());
        } else if (isInHouseLiveTestActive(request.getContext())) {
            request.setIhltOn(true);
            request.setIltOn(false);
            request.setIhltTarget(mmsvManager.getInHouseTarget());
        } else {
            request.setIhltOn(false);
            request.setIltOn(false);

            // Early adopter is evaluated only when no live test is active, and its flag is set
            // explicitly either way.
            if (isEarlyAdopter(request)) {
                request.setEarlyAdopter(true);
            } else {
                request.setEarlyAdopter(false);
            }
        }

        return 0;
    }

    /**
     * Returns -11 without context and -3 when the latch is already held. Otherwise it returns
     * the failed pass's code, confirm's value, or the retry's.
     */
    private int runUpdate(UpdateListener listener) {
        // Filled in place by doUpdate and then stored in the context.
        UpdateResult emptyResult = new UpdateResult();
        UpdateContext context = getActiveUpdate();
        if (context == null) {
            SDKLogger.log(logTag, "update start. update context is null");
            return -11;
        }
        ScheduledExecutorService progressExecutor = context.executor;

        if (tryAcquireLatch() != 0) {
            return -3;
        }

        SDKLogger.log(logTag, "update start.");
        SDKLogger.log(logTag, context.request.toString());

        // Records whether in-live test was already on before this pass, because the retry below
        // runs only when it was off.
        boolean originalValue = context.request.isIltOn();

        // prepare comes after the latch is taken, so a held latch returns -3 without any callback.
        listener.prepare();

        String updateFlagFilePath = context.request.getContext().getFilesDir().getAbsolutePath() + "/telsarix/engine/SUarez/.su.down";
        File updateFlagFile = new File(updateFlagFilePath);
        if (updateFlagFile.exists()) {
            updateFlagFile.delete();
        }

        // Shared by the periodic polls and the final report; its lock keeps the two from
        // overlapping. Each report passes it to engine.registerCallback and then reads the sizes
        // from it.
        final CallbackInfo callbackInfo = new CallbackInfo();
        // Polls immediately and then every 100 ms on the context's single-thread executor while
        // doUpdate blocks this thread. A poll that was waiting for the lock while the executor
        // shut down sees isShutdown and skips its report.
        progressExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                synchronized (callbackInfo) {
                    if (!progressExecutor.isShutdown()) {
                        reportProgress(callbackInfo, listener);
                    }
                }
            }
        }, 0L, 100L, TimeUnit.MILLISECONDS);

        // Blocks until the engine pass finishes; the code and emptyResult become the context's
        // stored outcome.
        int updateResult = doUpdate(emptyResult, listener);

        context.setResult(emptyResult, updateResult);
        // The final report comes after the result is stored, because it reads activeUpdate.result.
        // Stopped under the polls' lock before the final report so no periodic report can follow it.
        synchronized (callbackInfo) {
            progressExecutor.shutdownNow();
            reportFinalProgress(callbackInfo, listener);
        }

        // The context keeps doUpdate's code; only a zero result is confirmed, and confirm's value
        // is returned.
        if (updateResult == 0) {
            updateResult = listener.confirm(updateResult);
        }

        // Update One More Time!
        if (updateResult == 0 && originalValue == false) {
            // The retry runs with no progress polling, because the executor was shut down above.
            updateResult = retryIltUpdate(listener);
        }

        // startUpdate's task ignores this value and reads the code stored in the context instead.
        return updateResult;
    }

    /**
     * Repeats the update once when in-live or in-house live test has become active since the first
     * pass. Returns 0 with no second pass when neither is active.
     */
    private int retryIltUpdate(UpdateListener listener) {
        UpdateContext context = getActiveUpdate();
        if (context == null) {
            SDKLogger.log(logTag, "try ilt update. update context is null");
            return -11;
        }

        if (isIltEnabled(context.request)) {
            SDKLogger.log(logTag, "Turn on ILT, try to update one more time.");
            context.request.setIltOn(true);
        } else if (isInHouseLiveTestActive(context.request.getContext())) {
            SDKLogger.log(logTag, "Turn on In-House Live Test, try to update one more time.");
            context.request.setIhltOn(true);
            context.request.setIhltTarget(mmsvManager.getInHouseTarget());
        } else {
            return 0;
        }

        AHLOHAClient.reportEventCallback(3, 32, 0, null);

        UpdateResult emptyResult = new UpdateResult();
        int updateResult = doUpdate(emptyResult, listener);
        // A retry code of 2 keeps the first pass's stored result and is returned as 0; any other
        // code replaces the stored result. Example: first pass 0 and retry 2 leave the first data
        // in place, and runUpdate returns 0.
        if (updateResult != 2) {
            context.setResult(emptyResult, updateResult);
        } else {
            updateResult = 0;
        }

        return updateResult;
    }

    /**
     * Counting down wakes any thread waiting on the latch, and clearing the field lets the next
     * runUpdate take a fresh one. Calls after the first do nothing.
     */
    private synchronized void releaseLatch() {
        if (updateLatch != null) {
            updateLatch.countDown();
            updateLatch = null;
        }
    }

    /**
     * Reports nothing when registerCallback fails, so the listener skips that tick.
     */
    private void reportProgress(CallbackInfo info, UpdateListener listener) {
        int ret = engine.registerCallback(info);
        if (ret != 0) {
            return;
        }

        int percentage;
        int stage;
        int downloadCurSize = info.getDownloadCurSize();    // 다운로드용 현재 진행률 카운트
        int downloadMaxSize = info.getDownloadMaxSize();    // 다운로드용 현재 진행률 Max

        int copyCurSize = info.getCopyCurSize();        // 파일복사용 현재 진행률 카운트
        int copyMaxSize = info.getCopyMaxSize();        // 파일복사용 현재 진행률 Max

        percentage = computeProgressPercent(downloadCurSize, downloadMaxSize, copyCurSize, copyMaxSize);
        stage = computeProgressStage(downloadCurSize, downloadMaxSize, copyCurSize, copyMaxSize);

        listener.onProgress(percentage, stage, downloadCurSize, downloadMaxSize, copyCurSize, copyMaxSize);
    }

    /**
     * Same as reportProgress, except that the listener sees 100 percent unless the update failed
     * with the transfer incomplete.
     */
    private void reportFinalProgress(CallbackInfo info, UpdateListener listener) {
        int ret = engine.registerCallback(info);
        if (ret != 0) {
            return;
        }

        int percentage;
        int stage;
        int downloadCurSize = info.getDownloadCurSize();
        int downloadMaxSize = info.getDownloadMaxSize();

        int copyCurSize = info.getCopyCurSize();
        int copyMaxSize = info.getCopyMaxSize();

        percentage = computeProgressPercent(downloadCurSize, downloadMaxSize, copyCurSize, copyMaxSize);
        stage = computeProgressStage(downloadCurSize, downloadMaxSize, copyCurSize, copyMaxSize);

        // The computed percentage is kept only when hasProgressChanged holds and the stored code
        // is neither 0 nor 2. Example: code -1 with downloads stopped short shows the computed
        // value, while code 0 always shows 100.
        if (hasProgressChanged(activeUpdate.result.data, info) && activeUpdate.result.code != 0 && activeUpdate.result.code != 2) {
            listener.onProgress(percentage, stage, downloadCurSize, downloadMaxSize, copyCurSize, copyMaxSize);
        } else {
            listener.onProgress(100, stage, downloadCurSize, downloadMaxSize, copyCurSize, copyMaxSize);
        }
    }

    /**
     * Cancels by calling engine.init and passing its code to onCancel; the task's getType returns
     * this code.
     */
    private int cancelUpdate(UpdateListener listener) {
        SdkCommandLogger commandLogger = new SdkCommandLogger(3, true, 9);
        commandLogger.reset();

        SDKLogger.log(logTag, "update cancel start.");

        int result = engine.init();

        SDKLogger.log(logTag, "update cancel result: " + result);
        commandLogger.setErrorCode(result);
        listener.onCancel(result);

        return result;
    }

    /**
     * Stores the outcome in the context, then calls onResult and onData. It calls onComplete only
     * for codes that isErrorResult treats as errors, and releases the latch last.
     */
    private void finishUpdate(int result, UpdateResult updateResult, UpdateListener listener) {
        // If either argument is null, the method ends with nothing stored or reported.
        if (updateResult == null || listener == null) {
            return;
        }

        UpdateContext context = getActiveUpdate();
        if (context == null) {
            SDKLogger.log(logTag, "update done. update context is null");
            return;
        }

        SdkCommandLogger commandLogger = new SdkCommandLogger(3, true, 33);
        commandLogger.reset();
        SDKLogger.log(logTag, "update done result : " + result);
        SDKLogger.log(logTag, updateResult.toString());

        // During a server response period, outside internal apps, the real result is replaced by a
        // synthetic finished one and the code is forced to 0.
        if (updateResult.serverResponsePeriod && !mmsvManager.isInternalApp()) {
            updateResult = createInitialUpdateData(updateResult, context.request);
            result = 0;
        }

        context.setResult(updateResult, result);

        listener.onResult(result);
        listener.onData(result, updateResult);

        if (isErrorResult(result)) {
            listener.onComplete(result);
        }

        commandLogger.setErrorCode(result);

        releaseLatch();
    }

    /**
     * Maps sizes to a percentage: 10 before any transfer, 10 to 75 while downloading, 75 to 100
     * while copying; copying takes precedence once any copy count is positive. Example: 50 of 200
     * downloaded gives 10 + 3250 / 200 = 26, and 3 of 4 copied gives 75 + 75 / 4 = 93. Integer
     * division truncates each share.
     */
    private int computeProgressPercent(int downloadCurSize, int downloadMaxSize, int copyCurSize, int copyMaxSize) {
        int percent = 10;

        // When both maxima are zero no sizes are known yet, so the result stays at 10 even if the
        // counts are positive.
        if (downloadMaxSize == 0 && copyMaxSize == 0) {
            percent = 10;
        } else if (copyCurSize > 0) {
            // A zero maximum here would divide by zero, so the range's endpoint is used instead.
            if (copyMaxSize == 0) {
                percent = 100;
            } else {
                percent = 75 + (25 * copyCurSize / copyMaxSize);
            }
        } else if (downloadCurSize > 0) {
            if (downloadMaxSize == 0) {
                percent = 75;
            } else {
                percent = 10 + (65 * downloadCurSize / downloadMaxSize);
            }
        }

        return percent;
    }

    /**
     * Stage 1 when no maxima are known, 3 once copying has begun, 2 while only downloading, and 0
     * when maxima exist but no count has moved.
     */
    private int computeProgressStage(int downloadCurSize, int downloadMaxSize, int copyCurSize, int copyMaxSize) {
        int stage = 0;

        if (downloadMaxSize == 0 && copyMaxSize == 0) {
            stage = 1;
        } else if (copyCurSize > 0) {
            stage = 3;
        } else if (downloadCurSize > 0) {
            stage = 2;
        }

        return stage;
    }

    /**
     * Reads the busy marker under the lock that startUpdate and clearActiveUpdate use. Callers
     * must handle null, because the update may already have been cleared.
     */
    private UpdateContext getActiveUpdate() {
        synchronized (this) {
            return activeUpdate;
        }
    }

    /**
     * Compares the stored result's counts with the callback's maxima. True when the result's stage
     * is 2 or lower, or when either count differs from its maximum, so the transfer did not end
     * exactly full.
     */
    private boolean hasProgressChanged(UpdateResult result, CallbackInfo info) {
        int stage = computeProgressStage(
                result.getDownloaded(),
                result.getTotalDownloaded(),
                result.getCopied(),
                result.getTotalCopied());

        return stage <= 2 || result.getDownloaded() != info.getDownloadMaxSize() || result.getCopied() != info.getCopyMaxSize();
    }

    /**
     * 0, 2 and -1031 are the only codes treated as non-errors, so onComplete in finishUpdate fires
     * for every other code.
     */
    private boolean isErrorResult(int result) {
        int[] resultArray = {0, 2, -1031};
        for (int r : resultArray) {
            if (result == r) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a finished result: status 0, progress 100, all four module statuses 1, and license
     * 2000 for AUTH_EXTRA or 52 otherwise. Its only updated file is the mmsv.ini path for this
     * package, and it keeps the old auth type. Other fields keep UpdateResult's defaults.
     */
    private UpdateResult createInitialUpdateData(UpdateResult data, UpdateConfig request) {
        UpdateResult oldData = data;
        UpdateResult newData = new UpdateResult();

        newData.status = 0;
        newData.progress = 100;
        newData.message = null;
        newData.errorCode = 0;

        if (data.authType == EngineUpdater.AuthType.AUTH_EXTRA) {
            newData.licenseType = 2000;
        } else {
            newData.licenseType = 52;
        }

        newData.firstModuleStatus = 1;
        newData.thirdModuleStatus = 1;
        newData.fourthModuleStatus = 1;
        newData.secondModuleStatus = 1;

        final String mmsvIniFormat = "/data/user/0/%s/files/telsarix/engine/mmsv.ini";
        newData.updatedFiles = new String[1];
        newData.updatedFiles[0] = String.format(mmsvIniFormat, request.getContext().getPackageName());

        newData.authType = oldData.authType;

        return newData;
    }

    /**
     * Requires a non-stable request with the early adopter option, an unexpired early-adopter
     * date, a non-negative target percentage, a version code and an Android ID. It then places the
     * device in a bucket from 0 to 99 and accepts it when the bucket is below the target.
     */
    private boolean isEarlyAdopter(UpdateConfig request) {
        if (request.isStable()) {
            return false;
        }

        if (!request.isEarlyAdopterOption()) {
            return false;
        }

        String expirationDate = mmsvManager.getEarlyAdopterExpiration();
        if (expirationDate == null) {
            return false;
        }

        if (mmsvManager.isDateExpired(expirationDate)) {
            return false;
        }

        int targetPercent = mmsvManager.getEarlyAdopterPercentage();
        if (targetPercent < 0) {
            return false;
        }

        int versionCode = EngineMetadata.getInt(EngineMetadata.MetadataId.METADATA_ID_APP_VERSION_CODE);
        if (versionCode < 0) {
            return false;
        }

        String androidId = EngineMetadata.getString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID);
        if (androidId == null) {
            return false;
        }

        // The ID is parsed as hexadecimal after dropping its first two characters.
        BigInteger id = new BigInteger(androidId.substring(2), 16);

        // Example: ID digits "1f" give 31, and version code 1 gives 1 * 192837481 / 100 = 1928374
        // in int arithmetic. (31 + 1928374) % 100 = 5, so a target of 10 accepts the device and a
        // target of 5 rejects it.
        long number = (id.longValue() + versionCode * seed / 100) % 100;
        // A negative long from longValue leaves a negative remainder, which abs folds back into
        // the range 0 to 99.
        long percentValue = Math.abs(number);
        if (percentValue < targetPercent) {
            SDKLogger.log(logTag, "Early Adopter percentage: " + targetPercent + ", adopter id: " + percentValue);
            return true;
        }

        return false;
    }

    /**
     * Prefers the expiration date and target saved in shared preferences over mmsv.ini. A target
     * from mmsv.ini must be above LEVEL_NONE and at most LEVEL_HIGH. The result is saved back, and
     * the method returns true only when the date has not expired.
     */
    private boolean isInHouseLiveTestActive(Context context) {
        if (context == null) {
            return false;
        }

        String expirationDate = mmsvManager.getSharedExpiration(context);
        if (expirationDate == null) {
            expirationDate = mmsvManager.getInHouseExpiration();
            if (expirationDate == null) {
                SDKLogger.log(logTag, "mmsv.ini doesn't have in-house live test");
                return false;
            }
        }

        int target = mmsvManager.getSharedTarget(context);
        // A nonzero shared target is used without the range check that applies to the ini target.
        if (target != 0) {
            String LogMessage = "mLocalMMSVManager.getInHouseLiveTestTarget() = " + target + " from share pref";
            SDKLogger.log(logTag, LogMessage);
        } else {
            target = mmsvManager.getInHouseTarget();
            String LogMessage = "mLocalMMSVManager.getInHouseLiveTestTarget() = " + target + " from mmsv.ini";
            SDKLogger.log(logTag, LogMessage);

            if (target <= EngineUpdater.ErrorLevel.LEVEL_NONE || target > EngineUpdater.ErrorLevel.LEVEL_HIGH) {
                SDKLogger.log(logTag, "mmsv.ini doesn't have in-house live test");
                return false;
            }
        }

        boolean expired = mmsvManager.isDateExpired(expirationDate);

        // The resolved state, including the expired flag, is written back on both the true and
        // false paths.
        mmsvManager.saveShared(context, expired, expirationDate, target);

        if (expired) {
            SDKLogger.log(logTag, "in-house live test expired");
            return false;
        } else {
            SDKLogger.log(logTag, "in-house live test activated");
            return true;
        }
    }

    /**
     * Called when in-live test wins in applyTestMode. Writes the shared in-house record with true
     * in the position isInHouseLiveTestActive uses for expired, no date and target LEVEL_NONE.
     */
    private void enableLiveTest(Context context) {
        mmsvManager.saveShared(context, true, null, EngineUpdater.ErrorLevel.LEVEL_NONE);
    }

    /**
     * Type 1 accepts when the configured version is 0 or equals the app's version code. Type 2
     * also requires an installed package whose name and version code both match an entry in the
     * external version map. Any other type, a negative version, or a missing manager or context
     * gives false.
     */
    private boolean matchesTargetCondition(final MmsvManager manager, final Context context) {
        if (manager == null || context == null) {
            return false;
        }

        int version = manager.getInLiveTestVersion();
        if (version < 0) {
            return false;
        }

        int versionCode = EngineMetadata.getInt(EngineMetadata.MetadataId.METADATA_ID_APP_VERSION_CODE);
        if (versionCode < 0) {
            return false;
        }

        int type = manager.getInLiveTestType();

        if (type == 1) {
            if (version == 0 || version == versionCode) {
                return true;
            }
        } else if (type == 2) {
            HashMap<String, Integer> externalVersions = manager.getExternalVersions();
            if (externalVersions == null || externalVersions.size() == 0) {
                return false;
            }

            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                Set<String> keys = externalVersions.keySet();

                for (String key : keys) {
                    if (key.equals(packageInfo.packageName)) {
                        if (packageInfo.versionCode == externalVersions.get(key)) {
                            if (version == 0 || versionCode == version) {
                                return true;
                            }

                            // A matched package that fails the version condition stops the key
                            // scan for that package, and the loop moves on to the next package.
                            break;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Runs one engine pass while watching connectivity. Unless the engine returned -3017 or -401,
     * it then sets the base path and SDK version options, clears the option keyed by the Android
     * ID and applies the target for this package. A failure in either setter returns -3017.
     */
    private int doUpdate(UpdateResult result, UpdateListener listener) {
        UpdateContext context = getActiveUpdate();
        if (context == null) {
            SDKLogger.log(logTag, "do update. update context is null");
            return -11;
        }

        // Registered only around the engine call, so onConnectivityChanged can cancel the task
        // while the engine runs.
        ConnectivityChangeReceiver.addListener(context);
        int ret = engine.update(context.request, result);
        ConnectivityChangeReceiver.removeListener(context);

        // A -1031 after a connectivity cancel is reported as -1036 and skips the option steps
        // below.
        if (ret == -1031 && context.active == false) {
            return -1036;
        }

        SDKLogger.log(logTag, "update result. (ret : " + ret + ")");
        SDKLogger.log(logTag, result.toString());

        if (ret != -3017 && ret != -401) {
            if (engine.setOption(context.request.getBasePath(), context.request.getSdkVersion()) != 0) {
                SDKLogger.log(logTag, "initUpdater failed");
                return -3017;
            }

            engine.clearOption(EngineMetadata.getString(EngineMetadata.MetadataId.METADATA_ID_ANDROID_ID));

            if (engine.setStringOption(context.target, context.request.getContext().getPackageName()) != 0) {
                SDKLogger.log(logTag, "checkLicenseValidity failed");
                return -3017;
            }

            // A zero engine result goes through confirm here; runUpdate confirms again only if
            // this still returns zero.
            if (ret == 0) {
                ret = listener.confirm(ret);
            }
        }

        return ret;
    }


    /**
     * Delegates to the scheduler; resume calls its counterpart.
     */
    public void stop() {
        scheduler.stop();
    }

    /**
     * Releases the latch early when the stored code is -3017 or -401, the codes for which doUpdate
     * skips its option steps.
     */
    public void unlockIfRestoreNeeded() {
        UpdateContext context = getActiveUpdate();
        if (context == null) {
            SDKLogger.log(logTag, "unlock if need restore all. update context is null");
            return;
        }

        int errorCode = context.result.code;

        if (errorCode == -3017 ||
                errorCode == -401) {
            releaseLatch();
        }
    }

    /**
     * Throws on a null request and returns -3 while another update is active. applyTestMode runs
     * outside the lock, so the busy check is repeated before the context is stored.
     */
    public int startUpdate(String target, final UpdateConfig request, final UpdateListener listener) throws IllegalArgumentException {
        if (request == null) {
            throw new IllegalArgumentException("UpdateTaskManager cannot be null.");
        }

        synchronized (this) {
            if (activeUpdate != null) {
                SDKLogger.log(logTag, "update busy.");
                return -3;
            }
        }

        applyTestMode(request);

        // createResult runs the update, onEvent delivers it and clears the context, and getType
        // performs cancellation.
        TimedPayload updateTask = new TimedPayload(false, false, 0L) {

            @Override
            protected Result createResult() {
                SdkCommandLogger commandLogger = new SdkCommandLogger(3, true, 8);
                commandLogger.reset();

                UpdateContext context = getActiveUpdate();
                if (context == null) {
                    SDKLogger.log(logTag, "work object update start. update context is null");
                    commandLogger.setErrorCode(-11);
                    return new Result(-11, new UpdateResult());
                }
                // runUpdate's return value is dropped in favour of the stored context result. A
                // held latch therefore yields the holder's default code -1 and an empty result.
                runUpdate(listener);
                commandLogger.setErrorCode(context.result.code);
                return new Result(context.result.code, context.result.data);
            }

            @Override
            protected void onEvent(Result result) {
                finishUpdate(result.code, (UpdateResult) result.data, listener);
                // Runs after finishUpdate, so the listener gets its callbacks before a new update
                // can start.
                clearActiveUpdate();
            }

            @Override
            protected int getType() {
                return cancelUpdate(listener);
            }
        };

        synchronized (this) {
            if (activeUpdate == null) {
                activeUpdate = new UpdateContext(updateTask, target, request);

                // The context is stored before enqueueing so the task finds it when it runs. A
                // failed enqueue clears it again, and failure codes other than -2 are returned
                // unchanged.
                int result = scheduler.enqueue(updateTask);
                if (result != 0) {
                    // -2 is reported to the caller as busy
                    if (result == -2) {
                        activeUpdate = null;
                        return -3;
                    }
                    activeUpdate = null;
                }

                return result;
            } else {
                SDKLogger.log(logTag, "update busy.");
            }
        }

        return -3;
    }

    /**
     * Returns null whenever no update holds the latch.
     */
    @Override
    public CountDownLatch getLatch() {
        return updateLatch;
    }

    /**
     * Authentication uses no busy marker or latch and may run alongside an update. Only the
     * scheduler's enqueue code is returned.
     */
    public int startAuthentication(final AuthElement element, final UpdateListener listener) throws IllegalArgumentException {
        if (element == null || listener == null) {
            throw new IllegalArgumentException("UpdateTaskManager cannot be null.");
        }

        TimedPayload tempTask = new TimedPayload(true, true, element.getOriginalRequestor(), element.getBasePath(), element.getNetworkOption()) {

            @Override
            protected Result createResult() {
                // Passed to engine.authenticate and returned as the task's data.
                AuthResult authResult = new AuthResult(2, 0, null);

                SdkCommandLogger commandLogger = new SdkCommandLogger(3, true, 10);
                commandLogger.reset();

                SDKLogger.log(logTag, "authentication start.");
                SDKLogger.log(logTag, element.toString());

                listener.prepare();
                int result = engine.authenticate(element, authResult);
                if (result == 0) {
                    result = listener.confirm(result);
                }
                SDKLogger.log(logTag, "authentication ret: " + result);
                commandLogger.setErrorCode(result);
                return new Result(result, authResult);
            }

            @Override
            protected void onEvent(Result result) {
                int code = result.code;
                AuthResult data = (AuthResult) result.data;
                if (data == null) {
                    data = new AuthResult();
                }

                SDKLogger.log(logTag, "authengication done. (ret : " + code + ")");
                SDKLogger.log(logTag, data.toString());

                // Applies the same server-response-period substitution as updates: license 2000 or
                // 52, progress 100, the element's network option and the old license version. The
                // code is forced to 0.
                if (data.isServerResponsePeriod() == true && mmsvManager.isInternalApp() == false) {
                    int license;
                    if (data.getLicenseVersion() == EngineUpdater.AuthType.AUTH_EXTRA) {
                        license = 2000;
                    } else {
                        license = 52;
                    }

                    data = new AuthResult(
                            license,
                            100,
                            element.getNetworkOption(),
                            data.getLicenseVersion());

                    code = 0;
                }

                listener.onResult(code);
                listener.onData(code, data);
                // Unlike updates, authentication calls onComplete for every code.
                listener.onComplete(code);

                SDKLogger.log(logTag, "authentication done result: " + code);
            }

            @Override
            protected int getType() {
                SdkCommandLogger commandLogger = new SdkCommandLogger(3, true, 11);
                commandLogger.reset();

                SDKLogger.log(logTag, "authentication cancel start.");

                int result = engine.init();

                SDKLogger.log(logTag, "authentication cancel result: " + result);

                listener.onCancel(result);
                commandLogger.setErrorCode(result);
                return result;
            }
        };

        return scheduler.enqueue(tempTask);
    }

    /**
     * Asks the scheduler to cancel the active update's task and returns its code, or -1 when no
     * update is active.
     */
    public int checkStatus() throws IllegalArgumentException {
        int result = -1;
        synchronized (this) {
            if (activeUpdate != null) {
                result = scheduler.cancel(activeUpdate.task);
            }
        }
        return result;
    }

    public void resume() {
        this.scheduler.resume();
    }

    /**
     * Per-update state: the task, target and request, the stored outcome, a single-thread executor
     * for progress polls, and a flag cleared when connectivity cancels the update.
     */
    private class UpdateContext implements ConnectivityChangeReceiver.ConnectivityListener {
        TimedPayload task;
        String target;
        UpdateConfig request;
        ResultHolder result;
        ScheduledExecutorService executor;
        private boolean active;

        UpdateContext(TimedPayload t, String tgt, UpdateConfig req) {
            this.task = t;
            this.target = tgt;
            this.request = req;
            this.result = new ResultHolder();
            this.executor = Executors.newSingleThreadScheduledExecutor();
            this.active = true;
        }

        @Override
        public void onConnectivityChanged(int newNetwork) {
            final int networkOption = request.getNetworkOption();
            // Option 1 cancels on any network other than 1, while option 0 cancels only on -1.
            // Example: option 0 with network 1 keeps running.
            if (networkOption == 1 && newNetwork != 1 || networkOption == 0 && newNetwork == -1) {
                active = false;
                scheduler.cancel(task);
            }
        }

        public void setResult(UpdateResult data, int code) {
            result.data = data;
            result.code = code;
        }

        /**
         * Holds code -1 and an empty result until setResult runs.
         */
        private class ResultHolder {
            UpdateResult data = new UpdateResult();
            int code = -1;
        }
    }
}
