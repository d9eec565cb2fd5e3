package app.legacy.delegates

import kotlin.properties.e_2
import kotlin.properties.f_2

/**
 * DeprecationLevel.ERROR turns every Kotlin call into a compile error.
 */
@Deprecated(
    message = "Is obsolete in new memory model.",
    level = DeprecationLevel.ERROR
)
/**
 * The body always throws IllegalStateException if it is reached at all.
 */
public inline fun <T> valueProperty(value: T): f_2<Any, T> { throw IllegalStateException("Obsolete in new memory model".toString()) }

@Deprecated(
    message = "Is obsolete in new memory model.",
    level = DeprecationLevel.ERROR
)
/**
 * Like valueProperty, this always throws if it is reached.
 */
public inline fun <T : Any> lazyProperty(noinline function: () -> T): e_2<Any, T> { throw IllegalStateException("Obsolete in new memory model".toString()) }

@Deprecated(
    message = "Is obsolete in new memory model.",
    level = DeprecationLevel.ERROR
)
/**
 * Like valueProperty, this always throws if it is reached.
 */
public inline fun <T : Any> constantProperty(value: T): e_2<Any, T> { throw IllegalStateException("Obsolete in new memory model".toString()) }
