package detection

/**
 * Pairs a URL with its safety verdict; verifiedObject is an opaque payload.
 */
data class VerifiedUrlData(val urlValue: String, val isSafeValue: Boolean, val verifiedValue: Any?)
