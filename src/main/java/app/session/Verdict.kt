package app.session

/**
 * Whether a session's traffic is inspected: DISALLOWED sessions (whitelisted hosts, or hosts
 * outside a non-empty allowed list) pass through uninspected.
 */
enum class Verdict {
    INDETERMINATE,
    ALLOWED,
    DISALLOWED
}
