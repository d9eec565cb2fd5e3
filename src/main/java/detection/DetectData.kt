/*
 * Bundles the URLs to check with the source package, app name and detection options.
 */
package detection

data class DetectData(
    val items: List<DetectUrlData>,
    val packageName: String,
    internal val appName: String,
    val detectOption: DetectOption
)
