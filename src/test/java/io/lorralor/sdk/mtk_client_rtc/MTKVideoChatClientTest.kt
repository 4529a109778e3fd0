/*
 * Drives MTKVideoChatClient's signalling against the Janus endpoint on the test server. The room
 * is created with pin "4321", and mountpoint 7 is given a minimal SDP offer. The local client
 * factory builds clients that differ only in their pin and report states and errors into shared
 * lists. A wrong pin must end in an error without ever reaching connected. The right pin connects,
 * and subscribing to mountpoint 7 creates a subscriber with the configured STUN server; its peer
 * connection then fails on WebRTC's missing native library. Disconnecting destroys the Janus
 * session, stops the subscriber and empties MTKDataStore.
 */
package io.lorralor.sdk.mtk_client_rtc

import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/** The RTC client's signalling with the Janus stand-in, as far as WebRTC runs here. */
@RunWith(RobolectricTestRunner::class)
class MTKVideoChatClientTest : SdkTestBase() {
    @Test
    fun aSubscriberTakesTheMountPointsOfferAndAWrongPinIsRefused() {
        val janus = server.surveyMedia.janus()
        // The room is created with pin "4321" and API token "token1"; clients must match both.
        val room = janus.createRoom("4321", "token1")
        // A bare SDP session description that the mountpoint hands out as its offer.
        janus.mountpoints[7L] = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=screen\r\nt=0 0\r\n"
        // Listeners may be called off the main thread while the test reads the lists, hence
        // copy-on-write lists.
        val states = CopyOnWriteArrayList<MTKVideoChatClient.MTKVideoChatClientState>()
        val errors = CopyOnWriteArrayList<String>()
        // Builds a client for this room with the given pin, its listener adding to states and
        // errors.
        fun client(pin: String) = MTKVideoChatClient.Builder().context(game.get()).socketURL(janus.url()).stunUri("stun:127.0.0.1:3478")
            .roomId(room.id).roomPin(pin).apiToken("token1").userId("u1")
            .coreListener(object : MTKVideoChatClient.MTKRTCClientCoreListener {
                override fun onChangedClientState(client: MTKVideoChatClient?, state: MTKVideoChatClient.MTKVideoChatClientState?) {
                    states.add(state)
                }

                override fun onError(client: MTKVideoChatClient?, error: Util.MTKError?) {
                    errors.add(error!!.message)
                }
            }).build()!!

        // Pin "1111" does not match, so the join is refused with the server's message.
        client("1111").connect()
        EngineHostExample.awaitMain { errors.isNotEmpty() }
        assertEquals("Unauthorized (wrong pin)", errors.single())
        assertFalse(states.contains(MTKVideoChatClient.MTKVideoChatClientState.connected))

        // Emptied so the next wait looks only for new errors.
        errors.clear()
        val watcher = client("4321")
        watcher.connect()
        EngineHostExample.awaitMain { states.contains(MTKVideoChatClient.MTKVideoChatClientState.connected) }
        // Asks for mountpoint 7, whose offer is the SDP set above.
        watcher.subscribe(7)
        EngineHostExample.awaitMain { errors.isNotEmpty() }
        // The offer reached the subscriber, which set up its ICE servers; its peer connection needs WebRTC's native library.
        val subscriber = MTKDataStore.getInstance().subscribers.single()
        assertEquals(listOf("stun:127.0.0.1:3478"), subscriber.rtcConfig.iceServers.single().urls)
        // The error text is also the assertion's message, so a failure shows what went wrong
        // instead.
        assertTrue(errors.single(), errors.single().contains("UnsatisfiedLinkError"))

        // After the session is destroyed, the subscriber no longer streams and the store holds no
        // subscribers.
        watcher.disconnect()
        EngineHostExample.awaitMain { janus.received.any { it.getString("janus") == "destroy" } }
        assertFalse(subscriber.streamState)
        assertTrue(MTKDataStore.getInstance().subscribers.isEmpty())
    }
}
