/*
 * Immutable point in time held as epoch milliseconds, built from System helpers or a raw value and
 * ordered by it.
 */
package io.lorralor.sharedmodule.datetime

class Instant(private val epochMillis: Long) : Comparable<Instant> {

    companion object {
        fun now() = Instant(System.now())

        fun fromEpochMilliseconds(epochMillis: Long) =
            Instant(epochMillis)

        fun parse(
            isoString: String
        ) = Instant(System.parseToTimeStamp(isoString))
    }

    fun toEpochMilliseconds() = epochMillis

    /**
     * Integer division truncates toward zero, so -1500 ms gives -1, not -2.
     */
    val epochSeconds: Long get() = epochMillis / 1_000

    override fun compareTo(other: Instant): Int =
        epochMillis.compareTo(other.epochMillis)
}
