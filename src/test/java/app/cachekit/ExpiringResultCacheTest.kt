package app.cachekit

import app.netinfo.ConnectionInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.util.concurrent.ExecutionException

class ExpiringResultCacheTest {

    @Test
    fun loadsOncePerKeyUntilInvalidated() {
        val cache = ExpiringResultCache()
        var loads = 0
        val load = { loads++; ConnectionInfo(2, 5000, "10.0.0.1", 443) }

        val first = cache.get(10123, load)
        assertSame(first, cache.get(10123, load))
        assertEquals(1, loads)

        cache.get(10124, load)
        assertEquals(2, loads)

        cache.invalidateAll()
        cache.get(10123, load)
        assertEquals(3, loads)
    }

    @Test
    fun failedLoadIsReportedAndNotCached() {
        val cache = ExpiringResultCache()
        try {
            cache.get(7) { throw IOException("no /proc/net entry") }
            throw AssertionError("expected ExecutionException")
        } catch (e: ExecutionException) {
            assertTrue(e.cause is IOException)
        }
        assertEquals("2 1 -> h:3", cache.get(7) { ConnectionInfo(2, 1, "h", 3) }.toString())
    }
}
