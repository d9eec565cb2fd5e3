package com.telsarix.enginesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CountDownLatch;

/**
 * Runs Callback.compute on a new thread and hands its result to onComplete on the main looper as
 * the message code.
 */
class RequestRunner {
    interface Callback {
        int compute();

        void onComplete(int result);
    }

    RequestRunner() {
    }

    private void releaseLock(@Nullable EngineBase engineBase) {
        if (engineBase != null) {
            engineBase.setFlaggedFlag(false);
        }
    }

    /**
     * A null engine always passes. Otherwise this fails when the engine is already flagged, and
     * flags it on success.
     */
    private boolean tryLock(@Nullable EngineBase engineBase) {
        if (engineBase == null) {
            return true;
        }
        if (engineBase.isFlagged()) {
            return false;
        }
        engineBase.setFlaggedFlag(true);
        return true;
    }

    /**
     * Waits only on a non-null latch that is not yet open; an interrupt is logged and the worker
     * carries on.
     */
    private void awaitLatch(final LatchHolder latchHolder) {
        if (latchHolder != null) {
            CountDownLatch latch = latchHolder.getLatch();
            if (latch != null && latch.getCount() != 0) {
                try {
                    latch.await();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns 1 once the worker starts, -3 if the engine is busy, and -11 if setup throws, with
     * the flag released in that case.
     */
    protected int runAsync(@Nullable final EngineBase engineBase, @NonNull final Callback callback, @Nullable final LatchHolder latchHolder) {
        if (callback == null) {
            throw new IllegalArgumentException("Input Parameter error.");
        } else if (!tryLock(engineBase)) {
            return -3;
        } else {
            try {
                // Delivers the worker's result on the main thread
                final Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override // android.os.Handler
                    public void handleMessage(Message message) {
                        callback.onComplete(message.what);
                    }
                };
                new Thread() {
                    @Override
                    public void run() {
                        int compute = callback.compute();
                        // The engine stays flagged until the latch opens, and the result is posted
                        // only after the flag is released.
                        RequestRunner.this.awaitLatch(latchHolder);
                        RequestRunner.this.releaseLock(engineBase);
                        handler.sendEmptyMessage(compute);
                    }
                }.start();
                return 1;
            } catch (Throwable e) {
                e.printStackTrace();
                releaseLock(engineBase);
                return -11;
            }
        }
    }
}
