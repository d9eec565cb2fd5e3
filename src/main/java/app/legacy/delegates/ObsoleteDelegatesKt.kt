/*
 * Declares three property-delegate factories deprecated at ERROR level, so Kotlin callers fail to
 * compile; if any of them is still reached, its body only throws IllegalStateException and never
 * returns a delegate.
 */
package app.legacy.delegates

import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty

@Deprecated(
    message = "Is obsolete in new memory model.",
    level = DeprecationLevel.ERROR
)
public inline fun <T> valueProperty(value: T): ReadWriteProperty<Any, T> { throw IllegalStateException("Obsolete in new memory model".toString()) }

@Deprecated(
    message = "Is obsolete in new memory model.",
    level = DeprecationLevel.ERROR
)
public inline fun <T : Any> lazyProperty(noinline function: () -> T): ReadOnlyProperty<Any, T> { throw IllegalStateException("Obsolete in new memory model".toString()) }

@Deprecated(
    message = "Is obsolete in new memory model.",
    level = DeprecationLevel.ERROR
)
public inline fun <T : Any> constantProperty(value: T): ReadOnlyProperty<Any, T> { throw IllegalStateException("Obsolete in new memory model".toString()) }
