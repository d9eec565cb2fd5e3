/*
 * Holds app-wide compile-time constants: a CRLF line break and its doubled byte form, action and
 * notification-channel identifiers, and naming strings for contact information.
 */
package app.common

/**
 * 앱의 전반에 적용되는 정보를 모아서 관리한다.
 */
internal object AppConstants {

    const val lineBreak = "\r\n"

    @JvmField
    val lineBreakBytes = "$lineBreak$lineBreak".toByteArray()

    const val startAction = "com.telsarix.mobileurldetection.action.Start"

    const val stopAction = "com.telsarix.mobileurldetection.action.Stop"

    const val notificationChannelId = "com.telsarix.com.telsarix.mobileurldetection.NOTIFICATION_CHANNEL_ID"

    // region contact information
    internal const val companyName = "Examplesoft"

    internal const val vpnAppName = "Examplesoft VPN"

    internal const val mobileAppName = "Examplesoft Mobile"

    internal const val vendorName = "Examplesoft"

    internal const val organizationName = "Examplesoft"

    internal const val limit = 100

    internal const val mobileAppLabel = "Examplesoft Mobile"

    internal const val vpnAppLabel = "Examplesoft VPN"

    internal const val aliasLabel = "Alias"
    // endregion
}
