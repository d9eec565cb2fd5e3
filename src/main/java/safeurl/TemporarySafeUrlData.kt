/*
 * Pairs verified URL data with the time it was created, in milliseconds.
 */
package safeurl

import detection.VerifiedUrlData

data class TemporarySafeUrlData(val dataHolder:VerifiedUrlData, val createTimeMillis:Long)
