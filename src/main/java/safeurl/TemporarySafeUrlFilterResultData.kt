/*
 * Holds the strings left unmatched and the stored entries found.
 */
package safeurl

data class TemporarySafeUrlFilterResultData(val remainsList:List<String>, val foundsList:List<TemporarySafeUrlData>)
