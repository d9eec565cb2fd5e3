package safeurl

/**
 * Result of filtering: strings still remaining plus the temporary entries found.
 */
data class TemporarySafeUrlFilterResultData(val remains:List<String>, val founds:List<TemporarySafeUrlData>)
