/*
 * Typed key-value holder for view-model creation; EmptyExtras answers null for every key.
 */
package app.resid

abstract class CreationExtras internal constructor() {

    interface Key<T>

    internal val extras: MutableMap<Key<*>, Any?> = mutableMapOf()

    abstract operator fun <T> get(key: Key<T>): T?

    object EmptyExtras : CreationExtras() {
        override fun <T> get(key: Key<T>): T? = null
    }

}
