package app.session

/**
 * Not synchronized, unlike LimitedMap; callers sharing one instance across threads must lock
 * outside it.
 */
class LimitedSet<T>(val maxSize: Int = 100) {

    private val set = LinkedHashSet<T>()
    private val order = ArrayList<T>()

    fun contains(key: T): Boolean {
        return set.contains(key)
    }

    // Evicts the oldest inserted element once the size limit is exceeded
    fun add(key: T) {
        if (!set.add(key)) return
        order.add(key)
        if (maxSize < order.size) {
            val purgeKey = order.first()
            order.removeAt(0)
            set.remove(purgeKey)
        }
    }
    fun size():Int {
        return order.size
    }
}
