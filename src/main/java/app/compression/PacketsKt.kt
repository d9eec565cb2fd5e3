package app.compression

import io.ktor.utils.io.core.O_2
import io.ktor.utils.io.core.o_2

/**
 * Used to detect the five-byte sync flush marker after deflating.
 */
fun o_2.endsWith(ending: ByteArray): Boolean {
    val sync = this.Z2()
    sync.l(sync.h1() - ending.size)
    return O_2.i(sync).contentEquals(ending)
}
