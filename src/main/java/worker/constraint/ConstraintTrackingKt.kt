package worker.constraint

import androidx.work.Logger
import androidx.work.impl.utils.futures.c_2
import androidx.work.n_2

internal val tag: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")
internal const val argumentClassNameKey =
    "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME"

private fun c_2<n_2.a_2>.matchesSuccess(): Boolean = p(n_2.a_2.a())

private fun c_2<n_2.a_2>.matchesFailure(): Boolean = p(n_2.a_2.d())

/**
 * Internal names for the private matchers, so callers in this module use only isSuccess and
 * isFailure.
 */
internal fun c_2<n_2.a_2>.isSuccess(): Boolean = matchesSuccess()

internal fun c_2<n_2.a_2>.isFailure(): Boolean = matchesFailure()
