package app.cachekit

import UDsfl.V_2
import UDsfl.w_2
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext

/**
 * Caches SSLContext results per host name, with the expiry and concurrency given by the caller.
 */
class SslContextCache(expiresAfter: Long, timeUnit: TimeUnit, concurrency: Int) {
    @Suppress("unchecked")
    private val cache: V_2<String, Any?> = w_2.l().c(expiresAfter, timeUnit).b(concurrency).d()

    @Throws(ExecutionException::class)
    @Suppress("unchecked")
    fun get(host: String, callable: Callable<out SSLContext>): SSLContext {
        // This cast throws ClassCastException if the stored value is not an SSLContext.
        return cache.a(host, callable) as SSLContext
    }

    fun invalidateAll() {
        cache.g()
    }
}
