package common

import java.util.concurrent.atomic.AtomicInteger

/**
 * Suffixes for request ids, so that ids made in the same millisecond still differ.
 */
object RequestIdGenerator {
    private val counter = AtomicInteger()

    /** Three digits that count up and wrap after 999. */
    fun nextSuffix(): String = String.format("%03d", Math.floorMod(counter.getAndIncrement(), 1000))
}
