package app.resid

/**
 * The entries of initialExtras are copied into this object's own map when it is created.
 */
class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.EmptyExtras) : CreationExtras() {

    // Needs to be unchecked cast which uses Any? as a hack, input and output types are linked
    // in `set` function
    override operator fun <T> get(key: Key<T>): T? = extras[key] as? T?

    operator fun <T> set(key: Key<T>, t: T) {
        // Setting an existing key replaces its old value.
        extras.put(key, t)
    }

    init {
        extras.putAll(initialExtras.extras)
    }

}
