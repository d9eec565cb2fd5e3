/*
 * Keeps one unique WorkManager job, EmptyWorker, that runs after a one-day delay and uses its tags
 * to record which service names want it. Enabling re-enqueues the job with its old tags plus the
 * name. Disabling re-enqueues it without the name, or cancels it when no name is left. Each
 * re-enqueue replaces the pending job, so the delay restarts.
 */
package worker.empty

import android.content.Context

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.telsarix.v3esandroid.webfiltering.worker.EmptyWorker

import java.util.concurrent.TimeUnit

class EmptyWorkerScheduler {

    /**
     * Both public methods set this from the given context before using it, so it carries no state
     * from one call to the next.
     */
    private var workManager: WorkManager? = null

    public fun enableEmptyWorker(context: Context, name: String) {
        workManager = WorkManager.getInstance(context)
        val inputData: Data = Data.Builder()
            .putString("WORKER_SERVICE_NAME", name)
            .build()

        val serviceReq: OneTimeWorkRequest.Builder = OneTimeWorkRequest.Builder(EmptyWorker::class.java)
        serviceReq.setInitialDelay(1, TimeUnit.DAYS)
        serviceReq.setInputData(inputData)

        // get() blocks until the lookup finishes. With one match the tags carry over, so
        // {EmptyWorker, A} enabling B gives {EmptyWorker, A, B}; with no match or several, the
        // tags start fresh with EmptyWorker and name.
        val workerList = workManager?.getWorkInfosByTag("EmptyWorker")?.get()
        if (workerList != null && workerList.size == 1) {
            workerList[0].tags?.let { classNameSet ->
                if (classNameSet.size > 0) {
                    for (className:String in classNameSet) {
                        serviceReq.addTag(className)
                    }

                    if (!classNameSet.contains(name)) {
                        serviceReq.addTag(name)
                    }
                    serviceReq.build()
                } else {
                    serviceReq.addTag("EmptyWorker")
                    serviceReq.addTag(name)
                    serviceReq.build()
                }
            }
        } else {
            serviceReq.addTag("EmptyWorker")
            serviceReq.addTag(name)
            serviceReq.build()
        }

        workManager?.beginUniqueWork("EmptyWorker", ExistingWorkPolicy.REPLACE, serviceReq.build())?.enqueue()
    }

    public fun disableEmptyWorker(context: Context, name: String) {
        workManager = WorkManager.getInstance(context)

        val serviceReq: OneTimeWorkRequest.Builder = OneTimeWorkRequest.Builder(EmptyWorker::class.java)
        serviceReq.setInitialDelay(1, TimeUnit.DAYS)

        val workerList = workManager?.getWorkInfosByTag("EmptyWorker")?.get()
        if (workerList != null && workerList.size == 1) {
            // Copied into a mutable set so that name can be removed before the remaining tags are
            // copied onto the new request.
            workerList[0].tags.toMutableSet().let { classNameSet ->
                if (classNameSet.size > 0) {
                    if (classNameSet.contains(name)) {
                        classNameSet.remove(name)
                    }

                    for (className in classNameSet) {
                        serviceReq.addTag(className)
                    }

                    var classNameSetCount: Boolean = false

                    // Each tag that does not contain EmptyWorker re-enqueues the job with that tag
                    // as WORKER_SERVICE_NAME, so the last one iterated wins; {EmptyWorker, A, B}
                    // disabling A enqueues once, with B.
                    for (className: String in classNameSet) {
                        if (className.contains("EmptyWorker") or className.contains("emptyWorker")) {
                            continue
                        }

                        classNameSetCount = true
                        val inputData: Data = Data.Builder()
                            .putString("WORKER_SERVICE_NAME", className)
                            .build()
                        serviceReq.setInputData(inputData)
                        serviceReq.build()

                        workManager?.beginUniqueWork("EmptyWorker", ExistingWorkPolicy.REPLACE, serviceReq.build())?.enqueue()
                    }

                    // No service name tag remained, as when {EmptyWorker, A} disables A, so the
                    // job is cancelled instead.
                    if (!classNameSetCount) {
                        workManager?.cancelUniqueWork("EmptyWorker")
                    }
              } else {
                    workManager?.cancelUniqueWork("EmptyWorker")
                }
            }
        } else {
            workManager?.cancelUniqueWork("EmptyWorker")
        }
    }

    companion object {
        public const val commandExtraKey: String = "extra_key_command"
    }
}
