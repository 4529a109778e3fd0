/*
 * Drives screen streaming from the projection result through to the Janus room on the test server.
 * switchOn signs the survey module in with a fixed session, and the usage's first flag decides
 * whether streaming is asked for. An OK result for request code 1111 must start NexonGSMTKService.
 * Starting that service by hand makes it post a foreground notification and ask
 * /lorralor/turnOnStreaming for a room, then join that room. Publishing fails for lack of WebRTC's
 * native library, so the stream stops, destroys its Janus session and clears mainPublisher. A
 * second run with streaming off proves no second room request is made.
 */
package io.lorralor.android.apptest.manager

import android.app.Activity
import android.content.Intent
import com.callalin.core.session.NXToySession
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.google.gson.Gson
import io.lorralor.android.apptest.NexonGSMTKService
import io.lorralor.sdk.LorralorUsage
import io.lorralor.sdk.MTKManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Screen streaming during an app test: the room from the survey server, signalling with the Janus stand-in, as far as WebRTC runs here. */
@RunWith(RobolectricTestRunner::class)
class NexonGSRTCManagerTest : SdkTestBase() {
    /**
     * No message callback is given. The session JSON carries userId "u1", which later shows up as
     * the member header and the join's display name.
     */
    private fun switchOn(usage: LorralorUsage) {
        MTKManager.initialize(game.get(), null, false)
        MTKManager.initMTKToySDK(Gson().fromJson("""{"userId":"u1","npsn":1,"npToken":"t1"}""", NXToySession::class.java), usage)
    }

    /**
     * Keeps the messages the Janus endpoint received whose "janus" field equals kind, such as
     * "destroy".
     */
    private fun requests(kind: String) = server.surveyMedia.janus().received.filter { it.getString("janus") == kind }

    @Test
    fun theProjectionResultStartsTheServiceJoinsTheRoomPublishesAndStopsOnWebRtcsError() {
        switchOn(LorralorUsage(true, true, false))
        // Request code 1111 with RESULT_OK plays the user's answer to the screen-capture prompt.
        MTKManager.onActivityResult(game.get(), 1111, Activity.RESULT_OK, Intent())

        val started = shadowOf(game.get().application).nextStartedService
        assertEquals(NexonGSMTKService::class.java.name, started.component!!.className)
        // Robolectric only records the start request, so the service is built from that intent and
        // given one start command to run it.
        val service = Robolectric.buildService(NexonGSMTKService::class.java, started).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // Each step in turn: the room from the survey server, the join, and the stop.
        EngineHostExample.awaitMain { server.requests.any { it.path == "/lorralor/turnOnStreaming" } }
        EngineHostExample.awaitMain { server.surveyMedia.janus().rooms.values.any { it.joins.isNotEmpty() } }
        EngineHostExample.awaitMain { shadowOf(game.get().application).nextStoppedService != null }
        val turnOn = server.requests.single { it.path == "/lorralor/turnOnStreaming" }
        // The room request names the member by the session's userId in the nexon-member-sn header.
        assertEquals("u1", turnOn.headers["nexon-member-sn"])
        val room = server.surveyMedia.janus().rooms.values.single()
        val join = room.joins.single()
        // The join must carry the room's own pin, or the room would refuse it.
        assertEquals(room.pin, join.getString("pin"))
        assertEquals("u1", join.getString("display"))
        assertEquals("screenrecording", join.getJSONObject("metadata").getString("roomType"))
        // Publishing the screen needs WebRTC's native library, which stops the stream; the room is left.
        EngineHostExample.awaitMain { requests("destroy").isNotEmpty() }
        // Once the stream has stopped, no main publisher is left.
        assertNull(NexonGSRTCManager.mainPublisher)

        // Without streaming in the game's usage no room is asked for.
        switchOn(LorralorUsage(false, true, false))
        MTKManager.onActivityResult(game.get(), 1111, Activity.RESULT_OK, Intent())
        // Nothing is awaited here, because the point is that no request comes; the fixed pause
        // gives a wrong request time to arrive.
        Thread.sleep(300)
        // Still one room request, the one from the first run.
        assertEquals(1, server.requests.count { it.path == "/lorralor/turnOnStreaming" })
        // A null session puts the module back into APP mode, so later tests start with it switched
        // off.
        MTKManager.initMTKToySDK(null, LorralorUsage(false, false, false))
    }
}
