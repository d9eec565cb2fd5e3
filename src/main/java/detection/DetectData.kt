package detection

/**
 * Groups the URLs seen in one app with the handlers in option.
 */
data class DetectData(
    val urlList: List<DetectUrlData>,
    internal val pkgName: String,
    internal val appName: String,
    val option: DetectDataOption
)
