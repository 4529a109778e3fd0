/*
 * Exercises the SDK's server calls end to end against a local game server started for each test.
 * It covers community info and threads, batch notices, user consent, push registration and
 * logging, event keys, and error mapping. Callback APIs go through answer, which waits for the
 * result on the main thread, while suspend APIs run in runBlocking. Each test sets up server state
 * first, then checks both the parsed answer and the raw request the server recorded.
 */
package com.callalin.core_ktx

import android.content.Context
import com.callalin.core_ktx.analytics.eventkeys.NXPEventKeys
import com.callalin.core_ktx.community.NXPCommunity
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.core.networking.rpcs.community.model.NXPCommunityHome
import com.callalin.core_ktx.core.networking.rpcs.community.model.NXPCommunityThread
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityResponse
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.boara.response.NXPNewRecordNumResponse
import com.callalin.core_ktx.core.networking.rpcs.operate.response.NXPExistBatchNoticeResponse
import com.callalin.core_ktx.operate.batchnotice.NXPBatchNotice
import com.callalin.core_ktx.operate.userconsent.NXPUserConsent
import com.callalin.core_ktx.push.NXPPush
import com.callalin.example.EngineHostExample
import com.epicgames.ue4.GameActivity
import gameserver.GameServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.atomic.AtomicReference

/**
 * The SDK's calls to the game's servers, from the game's start through the SDK's own classes to
 * the stand-in game server.
 */
@RunWith(RobolectricTestRunner::class)
class CoreServerCallsTest {
    /**
     * Both are fresh for every test: start creates them, and stop closes the server before
     * destroying the game.
     */
    private lateinit var game: ActivityController<GameActivity>
    private lateinit var server: GameServer

    @Before
    fun start() {
        game = EngineHostExample.startGame()
        server = GameServer.start()
    }

    @After
    fun stop() {
        server.close()
        game.destroy()
    }

    /** Starts the SDK, signed in as userId when given, as sign-in would have stored it. */
    private fun startSdk(userId: String? = null) {
        // Without a userId nothing is written, so the SDK starts signed out. With one, the session
        // also carries npsn 1001.
        userId?.let {
            game.get().getSharedPreferences("NXToySession", Context.MODE_PRIVATE).edit()
                .putString("session", """{"userId":"$it","npsn":1001}""").commit()
        }
        EngineHostExample.startSdk(game.get(), server)
    }

    /** What reached the callback of the call that start makes. */
    private fun <T : NXPResponse> answer(start: (NXPNetworkCallback<T>) -> Unit): Any {
        // An AtomicReference makes the value written in the callback visible to the waiting test
        // thread. It holds the response on success or the NXPError on failure, hence the return
        // type Any.
        val answer = AtomicReference<Any>()
        start(object : NXPNetworkCallback<T> {
            override fun onSuccess(response: T) = answer.set(response)
            override fun onFailure(error: NXPError) = answer.set(error)
        })
        // awaitMain waits until the callback has set a value.
        EngineHostExample.awaitMain { answer.get() != null }
        return answer.get()
    }

    /**
     * Returns the most recent recorded request for that path; last throws NoSuchElementException
     * when no such request was made.
     */
    private fun request(path: String) = server.requests.last { it.path == path }

    @Test
    fun communityInfoThreadsAndNewPostsOfTheLastCommunity() {
        startSdk()
        server.communities[7L] = listOf("KR")
        // Six titles, three of which contain "race", for the keyword page below.
        server.boards[7L] = listOf("race tips", "kart skins", "race replay", "patch notes", "race cups", "hello")
        server.newRecords["community_7"] = 3
        NXPCommunity.lastAccessCommunityId = 7
        // The flag is set before the fetch and asserted after it, so the fetch must leave it true.
        NXPCommunity.regionChangeAlertShown = true

        val info = answer<NXPGetCommunityResponse> { NXPCommunity.fetchCommunityInfo(countryCode = "KR", callback = it) }
        assertEquals(NXPGetCommunityResponse(communityId = 7, countryCodes = listOf("KR"),
            communityHome = NXPCommunityHome(server.url() + "/community/7"), regionChangeList = emptyList()), info)
        // The request body must carry the clientId from the SDK's config.
        assertEquals("kartdrift-android", JSONObject(String(request("/community/api/v1/community").body)).get("clientId"))
        assertTrue(NXPCommunity.regionChangeAlertShown)

        val preview = answer<NXPGetCommunityThreadsResponse> { NXPCommunity.fetchThreads(7, it) }
        // The plain fetch answers 4 of the 6 boards.
        assertEquals(4, (preview as NXPGetCommunityThreadsResponse).numberOfElements)

        val page = answer<NXPGetCommunityThreadsResponse> {
            // Three titles match "race", and size 2 splits them into 2 pages. Page 2 holds the one
            // left over: thread 5, "race cups", the fifth title.
            NXPCommunity.fetchThreads(7, size = 2, paginationType = "PAGE", pageNo = 2, keywords = "race", callback = it)
        } as NXPGetCommunityThreadsResponse
        assertEquals(listOf(3, 2, 1), listOf(page.totalElements, page.totalPages, page.numberOfElements))
        assertEquals(listOf(NXPCommunityThread(5, "race cups")), page.threads)
        // pageNo travels as a query parameter.
        assertEquals("2", request("/community/api/v1/board/7/threads").query["pageNo"])

        val newPosts = answer<NXPNewRecordNumResponse> { NXPCommunity.fetchNewRecordNum(7, it) }
        assertEquals(NXPNewRecordNumResponse(3), newPosts)

        // Reset so later tests start with no last community and the alert not yet shown; the
        // asserts confirm that the setters store these values.
        NXPCommunity.lastAccessCommunityId = 0
        NXPCommunity.regionChangeAlertShown = false
        assertEquals(0L, NXPCommunity.lastAccessCommunityId)
        assertEquals(false, NXPCommunity.regionChangeAlertShown)
    }

    @Test
    fun batchNoticeExistence() {
        startSdk()
        server.batchNotices.add(42L)
        // Notice 42 was registered on the server, so it exists.
        val notice = answer<NXPExistBatchNoticeResponse> { NXPBatchNotice.fetchBatchNotice(42, it) }
        assertEquals(NXPExistBatchNoticeResponse(exist = true), notice)
    }

    @Test
    fun userConsentPopupAnswerAndState() = runBlocking {
        startSdk(userId = "70011")
        // Popup content for the marketing term, read back below as parsed fields.
        server.consentPopups["marketing"] =
            mapOf("button_type" to "1", "contents_info" to mapOf("single_button_name" to "OK"))

        val popup = NXPUserConsent.getConsentPopupInfo("kartdrift", "KR", "ko", "marketing", "70011").getOrThrow()
        assertEquals("1", popup.result_set?.button_type)
        assertEquals("OK", popup.result_set?.contents_info?.single_button_name)

        // Before any send the consent is unknown (null). After sending false, a fresh read returns
        // false, so the server keeps the answer.
        assertEquals(null, NXPUserConsent.getUserConsent("kartdrift", "KR", "70011", "marketing").getOrThrow().isConsent)
        assertEquals(false, NXPUserConsent.sendUserConsent("kartdrift", "KR", "70011", "marketing", false).getOrThrow().isConsent)
        assertEquals(false, NXPUserConsent.getUserConsent("kartdrift", "KR", "70011", "marketing").getOrThrow().isConsent)
    }

    @Test
    fun pushRegistrationAcksLogAndUpstream() {
        startSdk()
        // There is no session, so the token is stored under npsn "0".
        assertTrue(answer<NXPEmptyResponse> { NXPPush.registerPush("token-1", null, it) } is NXPEmptyResponse)
        assertEquals(mapOf("0" to "token-1"), server.pushTokens)
        assertTrue(answer<NXPEmptyResponse> { NXPPush.sendClickEventAck("p1", "m1", it) } is NXPEmptyResponse)

        // These three calls take no callback, so the test waits until the server has recorded all
        // five requests.
        NXPPush.sendAck(mapOf("pushId" to "p1"))
        NXPPush.sendPushLog(mapOf("pushlogtype" to "1", "meta" to null), messageMap = mapOf("pushId" to "p1"))
        NXPPush.sendUpstream(url = server.url() + "/push/upstream", parameters = mapOf("name" to "Go"), messageMap = mapOf("pushId" to "p1"))
        EngineHostExample.awaitMain { server.requests.size == 5 }
        // Both lists are sorted because the calls without callbacks may arrive in any order.
        assertEquals(listOf("/push/register", "/push/click", "/push/ack", "/push/log", "/push/upstream").sorted(),
            server.requests.map { it.path }.sorted())
        val log = JSONObject(String(request("/push/log").body))
        // The log carries the signed-out npsn and nests the message map under message.
        assertEquals("0", log.get("npsn"))
        assertEquals("p1", log.getJSONObject("message").get("pushId"))
    }

    @Test
    fun eventKeysOfTheService() = runBlocking {
        startSdk()
        // The server's flags for this service; the answer must reproduce them with error code 0.
        server.marketingTools["kartdrift"] = mapOf("useNxLog" to true, "useFA" to false, "useAdjust" to true)
        val keys = NXPEventKeys().getEventKeys().getOrThrow()
        assertEquals(0, keys.errorCode)
        val tools = keys.result?.marketingTool!!
        assertEquals(listOf(true, false, true), listOf(tools.useNxLog, tools.useFA, tools.useAdjust))
    }

    @Test
    fun serverErrorsReachTheCallerAsNXPError() = runBlocking {
        startSdk()
        // An empty userId gets 401 from the server and comes back as the Result's NXPError.
        val consent = NXPUserConsent.getUserConsent("kartdrift", "KR", "", "marketing").exceptionOrNull() as NXPError
        assertEquals(401, consent.errorCode)

        // No community is registered in this test, so the fetch fails through onFailure.
        val community = answer<NXPGetCommunityResponse> { NXPCommunity.fetchCommunityInfo(countryCode = "JP", callback = it) }
        assertTrue(community is NXPError)

        // No marketing tools are set in this test, so the event keys fail as well.
        assertTrue(NXPEventKeys().getEventKeys().exceptionOrNull() is NXPError)
    }
}
