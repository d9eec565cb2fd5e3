/*
 * Extensions that turn a java.util.Optional into Kotlin values: each checks presence and yields
 * the held value, or else an empty sequence or collection, a given default, a lazily computed one,
 * null, or the destination unchanged.
 */
package util.optional

import java.util.Optional

inline fun <T> Optional<out T>.asSequence(): Sequence<T> =
    if (isPresent) sequenceOf(get()) else emptySequence()

inline fun <T : Any> Optional<out T>.orDefault(other: T): T =
    if (isPresent) get() else other

inline fun <T : Any> Optional<out T>.getOrElseLazy(defaultValue: () -> T): T =
    if (isPresent) get() else defaultValue()

inline fun <T : Any> Optional<T>.orNull(): T? =
    orElse(null)

inline fun <T : Any, C : MutableCollection<in T>> Optional<T>.toCollection(destination: C): C =
    if (isPresent) destination.apply { add(get()) } else destination

inline fun <T : Any> Optional<out T>.toList(): List<T> =
    if (isPresent) listOf(get()) else emptyList()

inline fun <T : Any> Optional<out T>.toSet(): Set<T> =
    if (isPresent) setOf(get()) else emptySet()
