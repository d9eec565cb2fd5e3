package worker.empty

import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EmptyWorkerSchedulerTest {

    private lateinit var context: Context

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
    }

    private fun emptyWork(): List<WorkInfo> =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork("EmptyWorker").get()

    @Test
    fun namesAreKeptOnOneDelayedWorkAndDroppedOneByOne() {
        val scheduler = EmptyWorkerScheduler()
        scheduler.enableEmptyWorker(context, "VpnGuardService")
        scheduler.enableEmptyWorker(context, "AppLockService")

        var work = emptyWork().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertTrue(work.tags.containsAll(listOf("EmptyWorker", "VpnGuardService", "AppLockService")))

        scheduler.disableEmptyWorker(context, "VpnGuardService")
        work = emptyWork().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertFalse(work.tags.contains("VpnGuardService"))
        assertTrue(work.tags.contains("AppLockService"))

        // the last name gone, only group tags are left: the work is cancelled
        scheduler.disableEmptyWorker(context, "AppLockService")
        assertEquals(WorkInfo.State.CANCELLED, emptyWork().single().state)
    }
}
