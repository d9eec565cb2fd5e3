package detection

/**
 * Closes the page that showed an unsafe URL (for example by clicking its close buttons). Also
 * named UrlCloser by callers: one role.
 */
fun interface PageCloser {
    fun close()
}
