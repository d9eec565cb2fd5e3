package webfilter.prefs

/**
 * Result of PrefUtils.parsePrefState on a ";"-separated list (the VPN DNS servers).
 */
enum class ValidationResult {
    EMPTY_ALL,
    EMPTY_SOME_IP,
    SUCCEED
}
