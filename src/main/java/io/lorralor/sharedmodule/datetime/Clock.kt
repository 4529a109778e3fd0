/*
 * Reads the device clock: Clock.System.now gives an Instant, and the top-level System gives epoch
 * milliseconds, which it can also parse from ISO-8601 text.
 */
package io.lorralor.sharedmodule.datetime

object Clock {
    object System {
        fun now(): Instant = Instant.now()
    }
}

/** The device clock in epoch milliseconds, as Instant reads it. */
object System {
    fun now(): Long = java.lang.System.currentTimeMillis()

    fun parseToTimeStamp(isoString: String): Long = java.time.Instant.parse(isoString).toEpochMilli()
}
