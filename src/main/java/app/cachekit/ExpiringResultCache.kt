/*
 * Memoizes ConnectionInfo lookups by integer key in a Guava cache whose entries expire 15 seconds
 * after they are written.
 */
package app.cachekit

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import app.netinfo.ConnectionInfo
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

class ExpiringResultCache {
    companion object {
        private const val EXPIRE_AFTER_SECONDS = 15
        private const val CONCURRENCY_LEVEL = 6
        private const val DEFAULT_MAX_SIZE = 100
    }

    private val expireAfter: Long = EXPIRE_AFTER_SECONDS.toLong()
    private val timeUnit: TimeUnit = TimeUnit.SECONDS
    private val concurrencyLevel: Int = CONCURRENCY_LEVEL
    private val maxSize: Long = DEFAULT_MAX_SIZE.toLong()

    /**
     * Soft values let the garbage collector drop entries under memory pressure, so a get can
     * recompute a key even within the 15 seconds.
     */
    @Suppress("unchecked")
    private val cache: Cache<Int, Any> = CacheBuilder.newBuilder().expireAfterWrite(EXPIRE_AFTER_SECONDS.toLong(), timeUnit).concurrencyLevel(CONCURRENCY_LEVEL).softValues().build()

    /**
     * Returns the stored value, or runs callable to load and store it; an exception thrown by
     * callable arrives wrapped in ExecutionException.
     */
    @Throws(ExecutionException::class)
    @Suppress("unchecked")
    fun get(key: Int, callable: Callable<out ConnectionInfo>): ConnectionInfo {
        return cache.get(key, callable) as ConnectionInfo
    }

    fun invalidateAll() {
        cache.invalidateAll()
    }
}
