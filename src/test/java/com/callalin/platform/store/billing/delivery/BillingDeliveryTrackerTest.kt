/*
 * Drives BillingDeliveryTracker against the server's stamp store and checks when its polling
 * stops, what status and error code it reports, and how far apart its requests are. Each test
 * signs in and initializes, then seeds a stamp with stamp. track starts a tracker that records
 * each fetch's elapsed time in pollTimes, and waits until the callback fires. polls then counts
 * the status requests the server received, so both the number of tries and their spacing can be
 * asserted.
 */
package com.callalin.platform.store.billing.delivery

import android.os.SystemClock
import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.platform.store.LegacyStoreTestBase
import com.callalin.platform.store.billing.Error
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The delivery tracker polls the stamp status every 2 s at most 5 times, as a paid purchase under
 * delivery version 2 starts it.
 */
@RunWith(RobolectricTestRunner::class)
class BillingDeliveryTrackerTest : LegacyStoreTestBase() {
    /**
     * Stores or overwrites the one stamp the tracker follows, so each call resets what the next
     * poll reads back as tx_status.
     */
    private fun stamp(status: Int) {
        server.stamp.stamps["stamp-1"] = JSONObject().put("stamp_id", "stamp-1").put("user_id", "70001")
            .put("product_id", "gem_10").put("tx_status", status)
    }

    /** The time of each poll since the start, on the game's clock. */
    private val pollTimes = mutableListOf<Long>()

    /**
     * Runs one tracker to its end and returns what its callback got. The subclass only wraps
     * fetch, so the real request still goes out while its offset from start is recorded. Clearing
     * pollTimes first keeps an earlier run's times out of the checks.
     */
    private fun track(): Pair<StampStatus, Error?> {
        var result: Pair<StampStatus, Error?>? = null
        val start = SystemClock.uptimeMillis()
        pollTimes.clear()
        object : BillingDeliveryTracker("stamp-1", { status, error -> result = status to error }) {
            override fun fetch(): NXToyRequest = super.fetch().also { pollTimes += SystemClock.uptimeMillis() - start }
        }.start()
        // Returns only after the callback has set result, which the non-null assertion below
        // relies on.
        awaitPolling { result != null }
        return result!!
    }

    /**
     * Keeps only the server's recorded requests to the status endpoint.
     */
    private fun polls() = server.requests.filter { it.path == "/stamp/status" }

    @Test
    fun pollingEndsWhenDeliveredOrAtAnUndeliverableStatus() {
        signIn()
        assertNull(initialize())
        stamp(40)
        assertEquals(StampStatus.Finished to null, track())
        assertEquals(1, polls().size)
        // The only poll comes about 2000 ms after start, so the tracker waits one interval before
        // its first fetch.
        assertTrue(pollTimes.single() in 2000..2100)

        // With 92 as the delivered status, the same stamp now ends as Refund with error 7901
        // instead of Finished.
        server.stamp.deliveredStatus = 92
        stamp(40)
        val (status, error) = track()
        assertEquals(StampStatus.Refund to 7901, status to error!!.code)
    }

    @Test
    fun pollingStopsAfterFiveTriesTwoSecondsApart() {
        signIn()
        assertNull(initialize())
        // With deliveredStatus at 40 no poll ends the tracking, so the tracker gives up after five
        // fetches with Unknown and 7008.
        server.stamp.deliveredStatus = 40
        stamp(40)
        val (status, error) = track()
        assertEquals(StampStatus.Unknown to 7008, status to error!!.code)
        assertEquals(5, polls().size)
        // The list of offsets is the failure message, so a bad gap shows every poll time; each gap
        // between neighbours must fall in 2000..2500 ms.
        assertTrue(pollTimes.toString(), pollTimes.zipWithNext { a, b -> b - a }.all { it in 2000..2500 })
    }

    @Test
    fun goingToTheBackgroundStopsTracking() {
        signIn()
        assertNull(initialize())
        stamp(40)
        // The pause here is followed by a resume, so the tracker starts with the game in the
        // foreground; only the pause after start is meant to end tracking.
        game.pause().resume()
        var result: Pair<StampStatus, Error?>? = null
        BillingDeliveryTracker("stamp-1") { status, error -> result = status to error }.start()
        game.pause()
        awaitPolling { result != null }
        assertEquals(StampStatus.Unknown to 7902, result!!.first to result!!.second!!.code)
        // No status request went out, so the pause stops the tracker before its first delayed
        // fetch.
        assertEquals(0, polls().size)
    }
}
