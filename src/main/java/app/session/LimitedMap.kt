/*
 * Keeps a key-value map capped at maxSize entries and evicts entries in first-insertion order. The
 * LinkedHashMap holds the data, and the keys list records each key once, in the order it first
 * arrived. putEntry and removeEntry update both together, so keys.size is the entry count. When
 * threadSafe is true, every public method takes the same lock; when it is false, none does.
 */
package app.session

class LimitedMap<T,M>(var maxSize : Int = 100, var threadSafe: Boolean = false) {
    private val lock = Any()
    private val map = LinkedHashMap<T, M>()
    private val keys = ArrayList<T>()

    // Evicts the oldest inserted key once the size limit is exceeded
    private  fun putEntry(key: T, value: M) {
        // Putting an existing key again only replaces its value and keeps its place in the order,
        // so it is not protected from eviction. Example: with maxSize 2, put a, then b, then a
        // again, then c; keys goes from [a,b] to [a,b,c], and a is evicted.
        if (!map.containsKey(key)) keys.add(key)
        map[key] = value
        // Only one entry is dropped per insert, and with maxSize 0 each new key is evicted right
        // after it is stored.
        if (maxSize < keys.size) {
            val purgeKey = keys.first()
            keys.removeAt(0)
            map.remove(purgeKey)
        }
    }

    private  fun removeEntry(key: T) {
        map.remove(key)
        keys.remove(key)
    }

    fun clear() {
        if (threadSafe) {
            synchronized(lock) {
                map.clear()
                keys.clear()
            }
        } else {
            map.clear()
            keys.clear()
        }
    }

    fun containsKey(key: T): Boolean {
        return if (threadSafe) {
            synchronized(lock) {
                map.containsKey(key)
            }
        } else {
            map.containsKey(key)
        }
    }

    fun containsValue(key: M): Boolean {
        return if (threadSafe) {
            synchronized(lock) {
                map.containsValue(key)
            }
        } else {
            map.containsValue(key)
        }
    }

    operator fun get(key: T): M? {
        return if (threadSafe) {
            synchronized(lock) {
                map[key]
            }
        } else {
            map[key]
        }
    }

    fun put(key: T, value: M) {
        if (threadSafe) {
            synchronized(lock) {
                putEntry(key,value)
            }
        } else {
            putEntry(key,value)
        }
    }

    fun putAll(from: Map<T, M>) {
        if (threadSafe) {
            synchronized(lock) {
                from.entries.forEach { putEntry(it.key, it.value) }
            }
        } else {
            from.entries.forEach { putEntry(it.key, it.value) }
        }
    }

    fun remove(key: T) {
        if (threadSafe) {
            synchronized(lock) {
                removeEntry(key)
            }
        } else {
            removeEntry(key)
        }
    }

    fun removeAll(key: Collection<T>) {
        if (threadSafe) {
            synchronized(lock) {
                key.forEach { removeEntry(it) }
            }
        } else {
            key.forEach { removeEntry(it) }
        }
    }

    fun store(key: T, value: M){
        put(key,value)
    }

    fun size(): Int {
        return if (threadSafe) {
            synchronized(lock) {
                keys.size
            }
        } else {
            keys.size
        }
    }

}
