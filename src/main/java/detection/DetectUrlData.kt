/*
 * Holds one raw URL string with optional untyped verification data, which defaults to null.
 */
package detection

data class DetectUrlData(val rawValue: String, val verifiedData: Any? = null)
