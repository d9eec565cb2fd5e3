/*
 * Reads an integer system property under the io.ktor.utils.io. prefix, falling back to the default
 * when it is unset, not a number or blocked by a SecurityException, and builds an
 * AtomicLongFieldUpdater from a property reference's name.
 */
package app.io.util

import java.util.concurrent.atomic.AtomicLongFieldUpdater
import kotlin.reflect.KProperty1

internal inline fun getIntProperty(name: String, default: Int): Int =
    (try {
        System.getProperty("io.ktor.utils.io.$name")
    } catch (ignored: SecurityException) {
        null
    })?.toIntOrNull() ?: default

internal inline fun <reified Owner> newLongFieldUpdater(p: KProperty1<Owner, Long>) =
    AtomicLongFieldUpdater.newUpdater(Owner::class.java, p.name)
