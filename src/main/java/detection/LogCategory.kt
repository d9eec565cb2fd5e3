package detection

/**
 * The detection mode a URL came from; also the category of every SDK log line.
 */
enum class LogCategory {
    NONE,
    ACCESSIBILITY,
    VPN_DOMAIN,
    VPN_HTTP,
    VPN_HTTPS
}
