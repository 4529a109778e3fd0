/*
 * Runs NUIEventKeys end to end. The server supplies which marketing tools are on and each event's
 * per-provider keys, starting the SDK fetches them, and each tracked event then reaches Adjust,
 * Firebase Analytics and the NXLog sender under that provider's key. The Adjust and
 * FirebaseAnalytics classes keep static records of config, events and lifecycle calls, which the
 * test resets first. An event tracked before the keys arrive is held and sent ahead of AppLaunch.
 * User id, deep links and Adjust's pause and resume are checked afterwards.
 */
package com.callalin.platform.ui.analytics.eventkeys

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.callalin.example.EngineHostExample
import com.epicgames.ue4.GameActivity
import com.google.firebase.analytics.FirebaseAnalytics
import gameserver.GameServer
import kr.co.callalin.npaccount.stats.analytics.NPAnalytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NUIEventKeysTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which stop
     * closes afterwards.
     */
    private val server = GameServer.start()

    @After
    fun stop() = server.close()

    @Test
    fun startFetchesTheKeysAndEachProviderGetsTheEvents() {
        // These records are static, so anything left by earlier tests is cleared before tracking
        // starts.
        Adjust.events.clear()
        Adjust.resumes = 0
        Adjust.pauses = 0
        FirebaseAnalytics.events.clear()
        // Settings are keyed by the game's code; turning on all three tools lets every provider
        // receive the events.
        server.marketingTools["kartdrift"] = mapOf("useNxLog" to true, "useFA" to true, "useAdjust" to true)
        // The five numbers of appSecretInfo become Adjust's app secret, in order, as asserted
        // below.
        server.eventKeySettings["kartdrift"] = mapOf(
            "adjustAppToken" to "adjust-token",
            "appSecretInfo" to mapOf("secretId" to 1, "info1" to 2, "info2" to 3, "info3" to 4, "info4" to 5),
            "eventKeys" to mapOf(
                "AppLaunch" to mapOf("adjustKey" to "a-launch", "faKey" to "app_launch", "nxLogKey" to "launch"),
                "PURCHASE" to mapOf("adjustKey" to "a-buy", "faKey" to "purchase"),
                "1stPurchase" to mapOf("adjustKey" to "a-first", "faKey" to "first_purchase"),
                "level_up" to mapOf("adjustKey" to "a-level")))
        val game = EngineHostExample.startGame()
        val context = game.get().applicationContext
        // Before the keys come, the purchase waits.
        NUIEventKeys.trackingEvent(context, "PURCHASE", mapOf("value" to "1.99", "currency" to "USD"))

        EngineHostExample.startSdk(game.get(), server)
        // AppLaunch reaching Firebase shows that the keys have arrived and the held purchase has
        // been sent.
        EngineHostExample.awaitMain { FirebaseAnalytics.events.any { it.name == "app_launch" } }

        assertEquals(listOf("adjust-token", "production"), listOf(Adjust.config.appToken, Adjust.config.environment))
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L), Adjust.config.appSecret.toList())
        // The buffered purchase went out with its first-purchase event, then AppLaunch.
        assertEquals(listOf("a-buy", "a-first", "a-launch"), Adjust.events.map { it.eventToken })
        // The purchase value given as the string "1.99" reaches Adjust as the revenue 1.99 with
        // USD as its currency.
        assertEquals(listOf(1.99, "USD"), listOf(Adjust.events[0].revenue, Adjust.events[0].currency))
        assertEquals(listOf("purchase", "first_purchase", "app_launch"), FirebaseAnalytics.events.map { it.name })
        assertEquals(1.99, FirebaseAnalytics.events[0].parameters.getDouble("value"), 0.0)

        // NXLog's copy of AppLaunch reaches the analytics server with its key.
        NPAnalytics.getInstance().restartLogSender(1, TimeUnit.SECONDS)
        EngineHostExample.awaitMain { server.requests.any { String(it.body).contains("\"eventkey\":\"launch\"") } }

        // 1stPurchase goes once per user.
        NUIEventKeys.trackingEvent(context, "PURCHASE", mapOf("value" to 5, "currency" to "USD"))
        // This purchase, given an Int value, adds only a-buy to Adjust.
        assertEquals(listOf("a-buy", "a-first", "a-launch", "a-buy"), Adjust.events.map { it.eventToken })

        NUIEventKeys.setUserID(context, "racer-1")
        assertEquals("racer-1", FirebaseAnalytics.userId)
        NUIEventKeys.trackingEvent(context, "level_up", mapOf("level" to 4))
        // After setUserID, Adjust callback parameters carry uid, and values go out as strings:
        // level 4 arrives as "4".
        assertEquals(mapOf("uid" to "racer-1", "level" to "4"), Adjust.events.last().callbackParameters)

        NUIEventKeys.deepLink(context, Intent(Intent.ACTION_VIEW, Uri.parse("kartdrift://promo/7")))
        assertEquals(Uri.parse("kartdrift://promo/7"), Adjust.openedUrls.last())

        // Another activity comes back from a saved state without a user id and goes away; Adjust
        // still follows the game's activity.
        Robolectric.buildActivity(GameActivity::class.java).create(Bundle()).destroy()
        NUIEventKeys.trackingEvent(context, "level_up", mapOf("level" to 5))
        // After that activity is created from a saved state and destroyed, uid no longer appears
        // on later events.
        assertFalse(Adjust.events.last().callbackParameters.containsKey("uid"))
        val resumes = Adjust.resumes
        game.pause().resume()
        // One pause and resume of the game adds exactly one resume and one pause, so the other
        // activity's create and destroy did not touch these counts.
        assertEquals(listOf(resumes + 1, 1), listOf(Adjust.resumes, Adjust.pauses))
        game.destroy()
    }
}
