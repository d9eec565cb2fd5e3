/*
 * Holds one server response: a result code, two counts, and the (url, kind) pairs appended through
 * addResult. The query methods compare each kind after mapping it with ItemKind.from: 1 counts as
 * spam and as blocked, 3 only as blocked, 2 as safe and 5 as unknown. sessionId and sud stay null
 * until their setters run.
 */
package com.telsarix.msgclient

class MSGResult3(private val resultCode: Int, private val flagCount: Int, private val passCount: Int) {

    private var sessionId: String? = null
    private var sud: Pair<String, Int>? = null

    private val results = ArrayList<Pair<String, Int>>()

    fun addResult(url: String, kind: Int) {
        results.add(Pair(url, kind))
    }

    fun hasBlocked(): Boolean =
        results.any { ItemKind.from(it.second) == 1 || ItemKind.from(it.second) == 3 }

    fun hasSpam(): Boolean =
        results.any { ItemKind.from(it.second) == 1 }

    /**
     * Also true when no results were added, since all() on an empty list is true.
     */
    fun allSafe(): Boolean =
        results.all { ItemKind.from(it.second) == 2 }

    /**
     * Returns the raw kind of the first result without mapping it, or -1 when the list is empty.
     */
    fun getFirstType(): Int =
        results.firstOrNull()?.second ?: -1
    fun getResultCode(): Int = resultCode
    /**
     * Exposes the internal list itself, so results added later are visible through it.
     */
    fun getResults(): List<Pair<String, Int>> = results
    fun getFlagCount(): Int = flagCount
    fun getPassCount(): Int = passCount
    fun getSud(): Pair<String, Int>? = sud
    fun getSessionId(): String? = sessionId

    fun getBlockedItems(): List<Pair<String, Int>> =
        results.filter { ItemKind.from(it.second) == 1 || ItemKind.from(it.second) == 3 }

    fun getSpamItems(): List<Pair<String, Int>> =
        results.filter { ItemKind.from(it.second) == 1 }

    fun getUnknownItems(): List<Pair<String, Int>> =
        results.filter { ItemKind.from(it.second) == 5 }

    fun setSud(sud: String, index: Int) {
        this.sud = Pair(sud, index)
    }

    fun setSessionId(sessionId: String?) {
        this.sessionId = sessionId
    }
}
