/*
 * Lazily builds one instance from the argument of the first getOrCreate call, using double-checked
 * locking on a volatile field; later arguments are ignored.
 */
package com.telsarix.v3esandroid.appblock.service

open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator

    @Volatile
    private var cached: T? = null

    fun getOrCreate(arg: A): T {
        val cur = cached
        if (cur != null) return cur
        return synchronized(this) {
            val c2 = cached
            if (c2 != null) return@synchronized c2
            val fn = creator!!
            val created = fn(arg)
            cached = created
            creator = null
            created
        }
    }
}
