/*
 * Keeps verified URL results in one process-wide map, each stamped with the time it was put.
 * Lookups split the given URLs into cached and uncached. Expiry is checked lazily on read, so a
 * changed timeout also applies to entries already stored.
 */
package com.telsarix.mobileurldetection.accessibility

import app.session.LimitedMap
import detection.VerifiedUrlData
import safeurl.TemporarySafeUrlData
import safeurl.TemporarySafeUrlFilterResultData

object UrlResultCache {
    /**
     * Starts with a limit of 100, which setMaxSize can change.
     */
    private val urlCache: LimitedMap<String, TemporarySafeUrlData> = LimitedMap(100)
    /**
     * 600000 ms is ten minutes.
     */
    private var cacheTimeoutMs = 600000L

    fun clear() {
        urlCache.clear()
    }

    fun lookup(urlList: Collection<String>): TemporarySafeUrlFilterResultData {
        val remainsList = mutableListOf<String>()
        val foundsList = mutableListOf<TemporarySafeUrlData>()

        for (url in urlList) {
            val cachedData = getCached(url)
            if (cachedData == null) {
                remainsList.add(url)
            } else {
                foundsList.add(cachedData)
            }
        }


        return TemporarySafeUrlFilterResultData(remainsList, foundsList)
    }

    // Entries older than the timeout are removed and treated as missing
    fun getCached(url: String): TemporarySafeUrlData? {
        val map = this.urlCache
        val data = map[url]
        return if (data != null) {
            // For example, an entry created at 1,000 with the default timeout is removed on any
            // read at or after 601,000.
            if (System.currentTimeMillis() >= data.createTimeMillis + cacheTimeoutMs) {
                map.remove(url)
                null
            } else {
                data
            }
        } else {
            null
        }
    }

    fun put(data: VerifiedUrlData) {
        this.urlCache.put(data.urlValue, TemporarySafeUrlData(data, System.currentTimeMillis()))
    }

    fun setTimeout(timeoutMs: Long) {
        cacheTimeoutMs = timeoutMs
    }

    fun setMaxSize(size: Int) {
        this.urlCache.maxSize = size
    }
}
