/*
 * A Kotlin Random that sends each call to the calling thread's ThreadLocalRandom, so threads share
 * no generator state. The suppression allows it to extend the internal AbstractPlatformRandom.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

public class ThreadLocalRandomSource: AbstractPlatformRandom() {
    /**
     * The generator is looked up on each access instead of being stored.
     */
    override val impl: Random get() = ThreadLocalRandom.current()

    override fun nextLong(until: Long): Long =
        ThreadLocalRandom.current().nextLong(until)

    override fun nextLong(from: Long, until: Long): Long =
        ThreadLocalRandom.current().nextLong(from, until)

    override fun nextDouble(until: Double): Double =
        ThreadLocalRandom.current().nextDouble(until)

    override fun nextInt(from: Int, until: Int): Int =
        ThreadLocalRandom.current().nextInt(from, until)
}
