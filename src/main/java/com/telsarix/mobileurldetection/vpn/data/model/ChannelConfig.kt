package com.telsarix.mobileurldetection.vpn.data.model

/**
 * The notification channel of the VPN's foreground notification; threadConfig is the channel
 * importance (a ThreadPriority value).
 */
data class ChannelConfig(val channelId: String, val threadConfig: Int)
