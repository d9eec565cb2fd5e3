package detection

/**
 * Pairs a URL with its safety verdict; verifiedObject is an opaque payload.
 */
data class VerifiedUrlData(val url: String, val isSafe: Boolean, val verifiedObject: Any?)
