/*
 * Checks that NXLog starts with the SDK and becomes NUINXLogDelegate's delegate. It also checks
 * that every queued log reaches "/analytics/logs" with common fields filled from the stored
 * session, setUserInfo, the game state and the extra fields. Each log call reports success through
 * one listener. The test then drives the process lifecycle by hand, restarts the sender and reads
 * back what the server received, grouped by each log's "type".
 */
package kr.co.callalin.npaccount.stats

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.callalin.example.EngineHostExample
import com.callalin.platform.ui.base.NUINXLogDelegate
import com.epicgames.ue4.GameActivity
import gameserver.GameServer
import kr.co.callalin.npaccount.listener.NPAnalyticsListener
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class NXLogTest {
    private val server = GameServer.start()
    private lateinit var game: ActivityController<GameActivity>

    @After
    fun stop() = server.close()

    /** The logs the analytics server got, by type. */
    private fun sentLogs() = server.requests.filter { it.path == "/analytics/logs" }
        .flatMap { request -> JSONObject(String(request.body)).getJSONArray("logs").let { logs -> (0 until logs.length()).map { logs.getJSONObject(it) } } }

    /**
     * Each request body holds a "logs" array; sentLogs flattens the arrays of all requests in
     * order, and this keeps the entries whose "type" matches.
     */
    private fun logsOf(type: String) = sentLogs().filter { it.getString("type") == type }

    @Test
    fun startsWithTheSdkAndSendsItsLogsWithTheCommonFields() {
        game = EngineHostExample.startGame()
        // The stored session supplies the guid, umk and tpatype values ("1001", "umk-1", "103")
        // that the common-field check at the end expects.
        game.get().getSharedPreferences("NXToySession", Context.MODE_PRIVATE).edit()
            .putString("session", """{"userId":"1001","npsn":1001,"type":103,"umKey":"umk-1"}""").commit()
        EngineHostExample.startSdk(game.get(), server)
        val nxLog = NXLog.getInstance()
        assertSame(nxLog, NUINXLogDelegate.nxLogDelegate)

        // Seven listener calls are expected; the delegate's sendNXLog call below takes no
        // listener, so it adds nothing to this list.
        val results = mutableListOf<Boolean>()
        val listener = NPAnalyticsListener { results += it.result.success }
        nxLog.setUserInfo("account-7", "session-9")
        nxLog.setExtraCommonField("channel", "beta", listener)
        nxLog.setCurrentGameState("lobby", listener)
        nxLog.sendFunnel("tutorial", "step-2", listener)
        nxLog.sendNXLog("TOY_Race", """{"track":"canyon","rank":1}""", listener)
        nxLog.enqueueStageLog(3, "cleared", listener)
        nxLog.enqueueErrorLog(500, "timeout", listener)
        nxLog.enqueueSystemInfoLog(mapOf("gpu" to "mali"), listener)
        NUINXLogDelegate.nxLogDelegate!!.sendNXLog("TOY_AppLaunch", """{"permissiontype":1}""")
        // Waits for all seven callbacks, then requires every one of them to report success.
        EngineHostExample.awaitMain { results.size == 7 }
        assertEquals(List(7) { true }, results)
        assertEquals("lobby", nxLog.getCommonField("gamestate"))
        // The settings mask the device id.
        assertTrue(nxLog.getCommonField("mid")!!.all { it == '*' })

        // The process goes to the background and comes back, as the system tells it. (Robolectric
        // creates no content providers, so androidx.startup does not attach ProcessLifecycleOwner.)
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Feeding START, STOP, START into the process lifecycle registry is what yields the
        // onCreate, onPause and onResume application-flow logs checked below.
        listOf(Lifecycle.Event.ON_START, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_START).forEach(process::handleLifecycleEvent)

        // restartLogSender must return true; the test then waits for at least three flow logs and
        // the app-launch log to arrive.
        assertTrue(nxLog.restartLogSender())
        EngineHostExample.awaitMain { logsOf("Mobile_ApplicationFlow").size >= 3 && logsOf("TOY_AppLaunch").isNotEmpty() }
        val flow = logsOf("Mobile_ApplicationFlow").map { it.getJSONObject("body").getString("applicationflowtype") }
        assertTrue(flow.containsAll(listOf("onCreate", "onPause", "onResume")))
        assertEquals("step-2", logsOf("Funnel").single().getJSONObject("body").getString("funneldata"))
        // The numeric rank from the JSON body is read back as a double and compared exactly.
        assertEquals(1.0, logsOf("TOY_Race").single().getJSONObject("body").getDouble("rank"), 0.0)
        assertEquals(3, logsOf("Stage").single().getJSONObject("body").getInt("stagecode"))
        assertEquals("timeout", logsOf("Error").single().getJSONObject("body").getString("comment"))
        assertEquals("mali", logsOf("SystemInfo").single().getJSONObject("body").getJSONObject("extrainfo").getString("gpu"))
        val common = logsOf("TOY_Race").single().getJSONObject("common")
        // Field names and expected values are paired by position: the session's user id, umk and
        // type, then the user info set earlier, then the game state and the extra "channel" field.
        assertEquals(listOf("kartdrift-analytics", "1001", "umk-1", "103", "account-7", "session-9", "lobby", "beta"),
            listOf("serviceid", "guid", "umk", "tpatype", "accountno", "sessionid", "gamestate", "channel").map { common.get(it).toString() })
    }
}
