/*
 * Runs the livestream classes against LivestreamNativeSide and a local game server. The facade
 * test calls each external function in turn and checks both the ordered calls list and what the
 * registered listeners heard. The HTTP and WebSocket tests start work on other threads and use
 * awaitMain until the native side has recorded the answer. The last test round-trips user
 * preferences of each type through shared preferences.
 */
package com.callalin.livestream

import android.content.Context
import com.callalin.example.EngineHostExample.awaitMain
import com.callalin.example.SdkTestBase
import com.callalin.livestream.listener.NXPChangedAuthListener
import com.callalin.livestream.listener.NXPEventListener
import com.callalin.livestream.listener.NXPSdkTargetListener
import gameserver.GameServer
import gameserver.LivestreamPaths
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LivestreamNativeSide.Facade::class, LivestreamNativeSide.HttpClient::class, LivestreamNativeSide.WebSocket::class])
class LivestreamTest : SdkTestBase() {

    @Before
    fun clearNativeSide() {
        // Only calls is cleared; lastArgs and the facade's static state stay, which is why the
        // HTTP test removes its own entry.
        LivestreamNativeSide.calls.clear()
    }

    @Test
    fun facadeCallsReachTheNativeSideAndItsEventsReachTheListeners() {
        val heard = mutableListOf<String>()
        NXPLivestreamAndroid.registerListener(object : NXPEventListener {
            override fun onMessage(name: String, message: String) { heard += "event $name $message" }
        })
        NXPLivestreamAndroid.registerSdkTargetListener(object : NXPSdkTargetListener {
            override fun onMessage(name: String, message: String) { heard += "sdk $name $message" }
        })
        NXPLivestreamAndroid.registerChangedAuthListener(object : NXPChangedAuthListener {
            override fun onChanged(resultCode: Int) { heard += "auth $resultCode" }
        })

        // A non-empty URL makes ConfigSetup answer 0.
        assertEquals(0, NXPLivestreamAndroid.ConfigSetup(server.url(), "live", "kartdrift", "ko", "KR", "1.0.3"))
        NXPLivestreamAndroid.Connect()
        assertEquals(1, NXPLivestreamAndroid.IsActive())
        assertEquals(0, NXPLivestreamAndroid.AttachAuth("user-1", "token-1"))
        assertEquals(1, NXPLivestreamAndroid.HasAuth())
        assertEquals(0, NXPLivestreamAndroid.SubscribeStream("stream-9", "live"))
        // A second subscribe to the same stream is refused with -1.
        assertEquals(-1, NXPLivestreamAndroid.SubscribeStream("stream-9", "live"))
        assertEquals(0, NXPLivestreamAndroid.UnsubscribeStream("stream-9", "live"))
        assertEquals(0, NXPLivestreamAndroid.SubscribeStreamSdkTarget("lobby"))
        assertEquals(0, NXPLivestreamAndroid.NotifyConnectGame("kartdrift", "character-4", "token-2"))
        NXPLivestreamAndroid.SetCountry("JP")
        NXPLivestreamAndroid.SetLocale("ja")
        NXPLivestreamAndroid.Disconnect()

        // Initialize() heads the list though the test never calls it, so something the test
        // triggers does; HasAuth and IsActive are absent because they aren't recorded.
        assertEquals(listOf("Initialize()", "ConfigSetup(${server.url()}, live, kartdrift, ko, KR, 1.0.3)", "Connect()",
            "AttachAuth(user-1, token-1)", "SubscribeStream(stream-9, live)", "SubscribeStream(stream-9, live)",
            "UnsubscribeStream(stream-9, live)", "SubscribeStreamSdkTarget(lobby)",
            "NotifyConnectGame(kartdrift, character-4, token-2)", "SetCountry(JP)", "SetLocale(ja)", "Disconnect()"),
            LivestreamNativeSide.calls)
        // The listeners were registered first, so each one hears from the native side: connect,
        // attach, SDK-target subscribe and disconnect, in that order.
        assertEquals(listOf("event connected {}", "auth 0", "sdk subscribed lobby", "event disconnected {}"), heard)
        // Native log lines reach ToyLog without their line end; an empty one is let through.
        LivestreamNativeSide.callBack(NXPLivestreamAndroid, "livestreamLogCallbackFunc", "")
        val logged = ShadowLog.getLogsForTag("ToyLog").map { it.msg }
        // Each line carries the "[NONE] " prefix, so the empty one logs as the prefix alone.
        assertTrue(logged.contains("[NONE] connected {}"))
        assertTrue(logged.contains("[NONE] "))
    }

    @Test
    fun httpRequestFromNativeCodeGoesOutAndItsAnswerComesBack() {
        // The pointer 7 must come back as OnResponse's first argument.
        NXPHttpClientAndroid(7L, server.url() + "/livestream/auth")
            .sendRequest("PUT", hashMapOf("Authorization" to "Bearer t-1"), "{\"id\":\"user-1\"}")
        // The request runs off the test thread; awaitMain waits until OnResponse was recorded.
        awaitMain { LivestreamNativeSide.lastArgs.containsKey("OnResponse") }

        // remove, not get, so the second request's wait below cannot pass on this answer.
        val (pointer, code, body, headers) = LivestreamNativeSide.lastArgs.remove("OnResponse")!!.toList()
        assertEquals(7L, pointer)
        assertEquals(200, code)
        // The server's echo shows that the method, the headers (with lowercased names) and the
        // body arrived as sent.
        val echoed = JSONObject(body as String)
        assertEquals("PUT", echoed.getString("method"))
        assertEquals("Bearer t-1", echoed.getJSONObject("headers").getString("authorization"))
        assertEquals("{\"id\":\"user-1\"}", echoed.getString("body"))
        // Header names are compared ignoring case, so either casing of Content-Type passes.
        assertTrue((headers as Map<*, *>).keys.any { "content-type".equals(it as String, ignoreCase = true) })

        // Starting a server and closing it gives a URL where nothing listens.
        val closed = GameServer.start().apply { close() }.url()
        NXPHttpClientAndroid(8L, "$closed/livestream/auth").sendRequest("GET", null, "")
        awaitMain { LivestreamNativeSide.lastArgs.containsKey("OnResponse") }
        // A failed connection answers pointer 8, code -1 and null headers; the body isn't checked.
        assertEquals(listOf<Any?>(8L, -1, null), LivestreamNativeSide.lastArgs["OnResponse"]!!.toList().let { listOf(it[0], it[1], it[3]) })
    }

    @Test
    fun webSocketCarriesTextPingAndPongAndEndsEachClose() {
        LivestreamPaths.SocketPeer.start().use { peer ->
            NXPWebSocketAndroid.initialize(5L, peer.url(), hashMapOf("Authorization" to "Bearer t-1"))
            NXPWebSocketAndroid.connect()
            // The first recorded ping marks the connection as up; by then the handshake must have
            // carried the Authorization header.
            awaitMain { "PingReceived(5)" in LivestreamNativeSide.calls }
            assertEquals("Bearer t-1", peer.handshakes[0]["authorization"])
            assertTrue(NXPWebSocketAndroid.isConnected())

            assertTrue(NXPWebSocketAndroid.send("hello"))
            awaitMain { "MessageReceived(5, hello)" in LivestreamNativeSide.calls }
            // The text "ping" leads to a pong event, in the order asserted below.
            assertTrue(NXPWebSocketAndroid.send("ping"))
            awaitMain { "PongReceived(5)" in LivestreamNativeSide.calls }
            assertTrue(NXPWebSocketAndroid.disconnect())
            awaitMain { LivestreamNativeSide.calls.any { it.startsWith("Close") } }
            // 1000 is the WebSocket standard's normal-closure code, answered for the client's own
            // disconnect.
            assertEquals(listOf("ConnectComplete(5)", "PingReceived(5)", "MessageReceived(5, hello)",
                "PongReceived(5)", "CloseComplete(5, 1000)"), LivestreamNativeSide.calls)

            // The peer closes without a status.
            LivestreamNativeSide.calls.clear()
            NXPWebSocketAndroid.connect()
            awaitMain { "PingReceived(5)" in LivestreamNativeSide.calls }
            assertTrue(NXPWebSocketAndroid.send("close"))
            // ConnectFailed also ends the wait, so a failure shows in the assertion rather than as
            // a timeout.
            awaitMain { LivestreamNativeSide.calls.any { it.startsWith("Close") || it.startsWith("ConnectFailed") } }
            // 1005 is the standard's code for a close that carried no status.
            assertEquals("CloseComplete(5, 1005)", LivestreamNativeSide.calls.last())
            // The socket marks itself closed after it called CloseComplete, on OkHttp's thread.
            awaitMain { !NXPWebSocketAndroid.isConnected() }
        }
    }

    @Test
    fun userPreferencesKeepEachTypeOnceTheSdkStarted() {
        NXPUserPreference.setValue("count", 3)
        NXPUserPreference.setValue("since", 1_700_000_000_123L)
        NXPUserPreference.setValue("ratio", 0.25)
        NXPUserPreference.setValue("name", "kart")

        assertEquals(3, NXPUserPreference.getValue("count", 0))
        assertEquals(1_700_000_000_123L, NXPUserPreference.getValue("since", 0L))
        assertEquals(0.25, NXPUserPreference.getValue("ratio", 0.0), 0.0)
        // A missing key returns the given default.
        assertEquals(1.5, NXPUserPreference.getValue("missing", 1.5), 0.0)
        assertEquals("kart", NXPUserPreference.getValue("name", ""))
        val stored = game.get().getSharedPreferences("Livestream", Context.MODE_PRIVATE)
        // SharedPreferences has no double type, so 0.25 is kept as a long of its IEEE 754 bits.
        assertEquals(0.25.toRawBits(), stored.getLong("ratio", 0L))
    }
}
