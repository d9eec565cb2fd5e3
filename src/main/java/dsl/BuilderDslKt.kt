@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package dsl

import kotlin.SinceKotlin
import kotlin.internal.InlineOnly

/**
 * Private and inline-only, so it can be called only from this file.
 */
@SinceKotlin("1.3")
@kotlin.internal.b_2
@InlineOnly
@DslApi
private inline fun buildWith(builder: SqlBuilder.() -> Unit) {
    // The body is intentionally empty; [builder] is never invoked.
}
