/*
 * Caches one SSLContext per host name in a Guava cache whose expiry-after-write and concurrency
 * level come from the constructor; get loads a missing host through the given callable, and
 * invalidateAll empties the cache.
 */
package app.cachekit

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext

class SslContextCache(expiresAfter: Long, timeUnit: TimeUnit, concurrency: Int) {
    @Suppress("unchecked")
    private val cache: Cache<String, Any> = CacheBuilder.newBuilder().expireAfterWrite(expiresAfter, timeUnit).concurrencyLevel(concurrency).build()

    @Throws(ExecutionException::class)
    @Suppress("unchecked")
    fun get(host: String, callable: Callable<out SSLContext>): SSLContext {
        return cache.get(host, callable) as SSLContext
    }

    fun invalidateAll() {
        cache.invalidateAll()
    }
}
