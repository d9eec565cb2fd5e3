package com.telsarix.v3esandroid.webfiltering.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * The placeholder work that worker.empty.EmptyWorkerScheduler keeps queued (one day ahead) while
 * services are registered with it; its input WORKER_SERVICE_NAME and its tags name those services.
 * Running it does nothing.
 */
class EmptyWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = Result.success()
}
