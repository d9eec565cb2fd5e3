/*
 * Keeps a set of hosts or host patterns in one SharedPreferences file, each stored as a key made
 * by SignatureHasher.sha256Hex with an empty value, so being listed means only that the key is
 * present. A lookup expands the host with UrlPatternBuilder and hashes each pattern, and it caches
 * the answer per host. Every write clears that cache, commits with apply and then, outside the
 * lock, calls SessionCache.applyWhitelist. All cache and preference access runs under one lock
 * object.
 */
package app.whitelist.store

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import app.common.SignatureHasher
import app.common.UrlPatternBuilder
import app.session.LimitedMap
import app.session2.SessionCache

/**
 * @param prefsNameResId string resource holding the SharedPreferences file name
 */
internal class PreferenceWhiteList constructor(
    @StringRes private val prefsNameResId: Int
) {
    private var preferences: SharedPreferences? = null
    private val lock = Any()
    /**
     * Maps each queried host to its last computed answer, false included. isWhiteListed,
     * filterHosts and filterCards all read and fill it, and every write empties it.
     */
    private val cache = LimitedMap<String, Boolean>(100)

    /**
     * Every caller already holds lock, so the file is opened once. The first context's resource
     * picks the file name, and later contexts do not change it.
     */
    private fun getPreferences(context: Context): SharedPreferences {
        if (preferences == null) {
            val preferencesName = context.getString(prefsNameResId)
            preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
        }
        return preferences!!
    }


    fun addHost(context: Context, host: String) {
        synchronized(lock) {
            // An added key may be a pattern behind many cached hosts' results, and the cache
            // cannot tell which ones, so every cached result is dropped.
            cache.clear()
            val editor = getPreferences(context).edit()
            // The host string is hashed exactly as given, so a later lookup matches it only when
            // one of its built patterns hashes to the same key.
            editor.putString(SignatureHasher.sha256Hex(host), EMPTY_VALUE)
            // apply updates the in-memory map at once and writes to disk in the background, so
            // lookups straight after this already see the change.
            editor.apply()
        }
        SessionCache.applyWhitelist(context)
    }


    fun addHosts(context: Context, collection: Collection<String>) {
        synchronized(lock) {
            cache.clear()
            val preferences = getPreferences(context)
            val editor = preferences.edit()
            for (host in collection) {
                editor.putString(SignatureHasher.sha256Hex(host), EMPTY_VALUE)
            }
            editor.apply()
        }
        SessionCache.applyWhitelist(context)
    }

    companion object {
        private const val EMPTY_VALUE = ""
    }

    fun clearAll(context: Context) {
        synchronized(lock) {
            cache.clear()
            val editor = getPreferences(context).edit()
            editor.clear()
            editor.apply()
        }
        SessionCache.applyWhitelist(context)
    }

    fun isWhiteListed(context: Context, host: String): Boolean {
        synchronized(lock) {
            // A cached false returns as directly as a cached true, so an unlisted host stays
            // unlisted until some write clears the cache.
            return if (!cache.containsKey(host)) {
                val wildCards: List<String> = UrlPatternBuilder.buildUrlPatterns(host)
                val preferences = getPreferences(context)
                for (wildCard in wildCards) {
                    // Patterns are tried in the order UrlPatternBuilder returns them, and the
                    // first stored hash found ends the search.
                    if (preferences.contains(SignatureHasher.sha256Hex(wildCard))) {
                        cache.store(host, true)
                        return true
                    }
                }
                cache.store(host, false)
                return false
            } else {
                val v = cache.get(host)
                return v ?: false
            }
        }
    }

    /**
     * Returns the hosts that are not listed, in input order with duplicates kept. It uses the same
     * lookup and cache as isWhiteListed, under a single hold of the lock.
     */
    fun filterHosts(context: Context, hosts: Collection<String>): List<String> {
        val result = ArrayList<String>()
        synchronized(lock) {
            for (host: String in hosts) {
                if (!cache.containsKey(host)) {
                    val wildCards: List<String> = UrlPatternBuilder.buildUrlPatterns(host)
                    val preferences = getPreferences(context)
                    var added = false
                    for (wildCard in wildCards) {
                        if (preferences.contains(SignatureHasher.sha256Hex(wildCard))) {
                            cache.store(host, true)
                            added = true
                            break
                        }
                    }
                    if (!added) {
                        cache.store(host, false)
                        result.add(host)
                    }
                } else {
                    val v = cache.get(host)
                    if (v == false) {
                        result.add(host)
                    }
                }
            }
        }
        return result
    }

    /**
     * Works like filterHosts, but each card carries its pattern keys already hashed, so the same
     * cards can be filtered against several lists without hashing again.
     */
    fun filterCards(context: Context, cards: Collection<WhiteListWildCardData>): List<WhiteListWildCardData> {
        val result = ArrayList<WhiteListWildCardData>()
        synchronized(lock) {
            for (card: WhiteListWildCardData in cards) {
                if (!cache.containsKey(card.hostName)) {
                    val wildCards: List<String> = card.wildCards
                    val preferences = getPreferences(context)
                    var added = false
                    for (wildCard in wildCards) {
                        // The card's keys are compared directly with the stored keys. The answer
                        // is cached under the card's host name, in the same cache the other
                        // lookups use.
                        if (preferences.contains(wildCard)) {
                            cache.store(card.hostName, true)
                            added = true
                            break
                        }
                    }
                    if (!added) {
                        cache.store(card.hostName, false)
                        result.add(card)
                    }
                } else {
                    val v = cache.get(card.hostName)
                    if (v == false) {
                        result.add(card)
                    }
                }
            }
        }
        return result
    }

    fun removeHost(context: Context, host: String) {
        synchronized(lock) {
            cache.clear()
            val editor = getPreferences(context).edit()
            // Removes only the hashed key of this exact string. A host that matched through a
            // different pattern stays listed.
            editor.remove(SignatureHasher.sha256Hex(host))
            editor.apply()
        }
        SessionCache.applyWhitelist(context)
    }

    fun removeHosts(context: Context, collection: Collection<String>) {
        synchronized(lock) {
            cache.clear()
            val editor = getPreferences(context).edit()
            for (host: String in collection) {
                editor.remove(SignatureHasher.sha256Hex(host))
            }
            editor.apply()
        }
        SessionCache.applyWhitelist(context)
    }
}
