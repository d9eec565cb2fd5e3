package worker.constraint

import androidx.work.Logger
import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture

internal val tag: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
internal const val argumentClassNameKey =
    "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME"

private fun SettableFuture<ListenableWorker.Result>.setFailed(): Boolean = set(ListenableWorker.Result.failure())

private fun SettableFuture<ListenableWorker.Result>.setRetry(): Boolean = set(ListenableWorker.Result.retry())

/**
 * Internal names for the private setters, so callers in this module use only failWork and
 * retryWork.
 */
internal fun SettableFuture<ListenableWorker.Result>.failWork(): Boolean = setFailed()

internal fun SettableFuture<ListenableWorker.Result>.retryWork(): Boolean = setRetry()
