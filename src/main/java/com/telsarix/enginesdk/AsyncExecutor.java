package com.telsarix.enginesdk;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs TimedPayload work items one at a time on a background thread: createResult computes the
 * result, which is stored as the payload's extra and handed to onEvent. An item equal (sameAs) to
 * one already waiting or running is refused with -2. cancel asks the item to stop through its
 * getType hook and returns that hook's code.
 */
public class AsyncExecutor {

    private static final String TAG = "AsyncExecutor";

    private ExecutorService worker;
    private final ArrayList<TimedPayload> pending = new ArrayList<>();
    private boolean stopped;

    public AsyncExecutor() {
        worker = Executors.newSingleThreadExecutor();
    }

    /** Queues the item. 0 on success, -2 when an equal item is queued, -1 when stopped. */
    public synchronized int enqueue(final TimedPayload payload) {
        if (payload == null) {
            throw new IllegalArgumentException("payload is null");
        }
        if (stopped) {
            return -1;
        }
        for (TimedPayload p : pending) {
            if (p == payload || p.sameAs(payload)) {
                return -2;
            }
        }
        pending.add(payload);
        try {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    runItem(payload);
                }
            });
        } catch (RejectedExecutionException e) {
            pending.remove(payload);
            return -1;
        }
        return 0;
    }

    public int register(TimedPayload payload) {
        return enqueue(payload);
    }

    public int execute(TimedPayload payload) {
        return enqueue(payload);
    }

    private void runItem(TimedPayload payload) {
        try {
            TimedPayload.Result result = payload.createResult();
            payload.setExtra(result);
            payload.onEvent(result);
        } catch (RuntimeException e) {
            SDKLogger.log(TAG, "work item failed: " + e);
        } finally {
            synchronized (this) {
                pending.remove(payload);
            }
        }
    }

    /** Asks the item to stop; returns the code of its cancel hook, or -1 when it is not queued. */
    public int cancel(TimedPayload payload) {
        synchronized (this) {
            if (!pending.contains(payload)) {
                return -1;
            }
        }
        return payload.getType();
    }

    /** Refuses new items; the running one finishes. */
    public synchronized void stop() {
        stopped = true;
    }

    /** Stops the thread. */
    public synchronized void shutdown() {
        stopped = true;
        worker.shutdown();
    }

    /** Accepts items again, with a new thread when the old one was shut down. */
    public synchronized void resume() {
        if (worker.isShutdown()) {
            worker = Executors.newSingleThreadExecutor();
        }
        stopped = false;
    }
}
