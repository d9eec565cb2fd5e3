/*
 * Pairs a host with its pattern keys, already hashed, so filterCards can match stored keys without
 * hashing them again.
 */
package app.whitelist.store

data class WhiteListWildCardData(private val host: String, private val sha256wildCards: List<String>) {
    val hostName: String
        get() = host

    val wildCards: List<String>
        get() = sha256wildCards

    override fun toString(): String {
        return "WhiteListWildCardData(host=$host, sha256wildCards=$sha256wildCards)"
    }
}
