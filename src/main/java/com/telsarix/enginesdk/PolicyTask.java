/*
 * Runs one policy request for a target on RequestRunner's worker thread and reports the outcome
 * through PolicyCallback. It waits up to 2 s for the previous request for the same target, then
 * runs PolicyCache.fetchPolicy on a thread of its own with another 2 s limit. Requests for one
 * target are chained through PolicyCache.latchMap: each task installs its own CountDownHolder and
 * releases it when it ends. A CommandHistory command record brackets the work, and each failure
 * except rc -18 goes to AHLOHAClient.reportError.
 */
package com.telsarix.enginesdk;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.telsarix.enginesdk.atsc.ATSCPolicy;
import com.telsarix.enginesdk.atsc.PolicyCallback;

class PolicyTask implements RequestRunner.Callback {
    final String target;
    /**
     * Used only for fallback lookups through getPolicyOrDefault; the raw target keys latchMap and
     * is passed to fetchPolicy.
     */
    final String normalizedTarget;

    final PolicyCallback callback;
    final CommandHistory commandHistory;
    final PolicyCache policyCache;
    final boolean inApp;

    PolicyTask(PolicyCache policyCache, boolean inApp, CommandHistory commandHistory, String target, String normalizedTarget, PolicyCallback callback) {
        this.policyCache = policyCache;
        this.inApp = inApp;
        this.commandHistory = commandHistory;
        this.target = target;
        this.normalizedTarget = normalizedTarget;
        this.callback = callback;
    }

    @Override
    public void onComplete(int rc) {
        SDKLogger.log(PolicyCache.TAG, "getPolicy: done: ret: " + rc);
    }

    @Override
    public int compute() {
        // reported when an unexpected error interrupts the task
        int rc = -1;

        CommandHistory.CommandFile commandFile = null;

        CountDownHolder holder = new CountDownHolder();

        // Uses 52 for in-app requests and 47 otherwise; the finally block reports errors with the
        // same pair.
        int commandId = inApp ? 52 : 47;
        commandFile = commandHistory.createCommand(commandId);

        try {
            CountDownHolder previousHolder;
            synchronized (this.policyCache.latchMap) {
                // Swapping under the map lock makes each new task wait on exactly the task
                // registered just before it, which forms a chain for each raw target string.
                previousHolder = this.policyCache.latchMap.get(target);

                this.policyCache.latchMap.put(target, holder);
            }

            SDKLogger.log(PolicyCache.TAG, "Started getPolicy(mpl) with target : " + normalizedTarget);

            if (previousHolder != null) {
                CountDownLatch latch = previousHolder.getLatch();
                // A count of zero means the previous task has already finished.
                if (latch.getCount() != 0) {
                    SDKLogger.log(PolicyCache.TAG, "Waiting for " + latch.getCount() + " previous tasks with target : " + normalizedTarget + " to be done");
                    boolean isComplete = latch.await(2000L, TimeUnit.MILLISECONDS);
                    if (isComplete == false) {
                        SDKLogger.log(PolicyCache.TAG, "Timed out waiting for previous tasks with target : " + normalizedTarget);

                        // On timeout the task answers -4 with the cached or default policy and
                        // skips its own fetch; the finally still reports the error and releases
                        // this task's latch.
                        rc = -4;
                        this.callback.onResult(-4, this.policyCache.getPolicyOrDefault(this.normalizedTarget));
                        return rc;
                    }
                }
            }

            ExecutorService executor = Executors.newSingleThreadExecutor();
            SDKLogger.log(PolicyCache.TAG, "register future task with target : " + normalizedTarget);
            FutureTask<ATSCPolicy> future = (FutureTask<ATSCPolicy>) executor.submit(new Callable<ATSCPolicy>() { // submit return value is a subclass of Future which is decorated FutureTask
                @Override
                public ATSCPolicy call() {
                    return policyCache.fetchPolicy(target);
                }
            });
            executor.shutdown();

            // A timeout here does not cancel the future, so fetchPolicy may still finish and
            // update the cache after this task has answered -4.
            ATSCPolicy policy = future.get(2000L, TimeUnit.MILLISECONDS);

            SDKLogger.log(PolicyCache.TAG, "policy task with target : " + normalizedTarget + " result exists : " + (policy != null));

            // fetchPolicy returns null only for a download status other than 0 or 4, and that
            // becomes rc -18 with no policy.
            if (policy == null) {
                rc = -18;
                this.callback.onResult(rc, null);
            }
            else {
                rc = 0;
                this.callback.onResult(rc, policy);
            }
        } catch (ExecutionException | InterruptedException e) {
            rc = -11;
            this.callback.onResult(-11, this.policyCache.getPolicyOrDefault(this.normalizedTarget));
        } catch (TimeoutException e) {
            rc = -4;
            this.callback.onResult(-4, this.policyCache.getPolicyOrDefault(this.normalizedTarget));
        } finally {
            if (rc != 0) {
                // rc -18 reaches the callback but is not reported as an error.
                if (rc != -18) {
                    if(this.inApp) {
                        AHLOHAClient.reportError(2, 52, rc);
                    }
                    else {
                        AHLOHAClient.reportError(1, 47, rc);
                    }
                }
            }

            // The latch is released after the callback has run, letting the next task for this
            // target proceed even if the background fetch is still going.
            holder.getLatch().countDown();

            CommandHistory.deleteCommand(commandFile);
        }
        return rc;
    }
}
