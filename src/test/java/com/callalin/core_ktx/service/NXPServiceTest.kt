/*
 * Runs NXPService and NXPGames against the game server that SdkTestBase starts before each test.
 * The gtable test seeds the server's gtable map, fetches it, then empties the map to force a
 * failure. The country test uses both the callback-object form and the three-argument lambda form.
 * The identifiers test changes values through NXPGames, counts the observer's calls, then reads
 * the same values back from the headers of a later request.
 */
package com.callalin.core_ktx.service

import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response.NXPGetCountryResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.response.NXPGtableResponse
import com.callalin.core_ktx.service.games.NXPGameIdentifiers
import com.callalin.core_ktx.service.games.NXPGameIdentifiersObserver
import com.callalin.core_ktx.service.games.NXPGames
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class NXPServiceTest : SdkTestBase() {

    @Test
    fun fetchGtableStoresTheServersGtableAndKeepsItWhenAFetchFails() {
        server.gtables["kartdrift"] = mapOf("maxPlayers" to "8")
        // A successful fetch both answers the callback and stores the response as
        // NXPService.gtable.
        val fetched = awaitCallback<NXPGtableResponse> { NXPService.fetchGtable(it) }

        assertEquals(mapOf("maxPlayers" to "8"), fetched.getOrThrow().gtable)
        assertEquals(fetched.getOrThrow(), NXPService.gtable)

        server.gtables.clear()
        // With no gtable on the server the fetch fails with UNKNOWN_ERROR, and the stored gtable
        // stays the one from the earlier success instead of being cleared.
        val failed = awaitCallback<NXPGtableResponse> { NXPService.fetchGtable(it) }
        assertEquals(NXPErrorCode.UNKNOWN_ERROR.code, (failed.exceptionOrNull() as NXPError).errorCode)
        assertEquals(fetched.getOrThrow(), NXPService.gtable)
    }

    @Test
    fun getCountryAnswersTheCountryInBothForms() {
        val korea = awaitCallback<NXPGetCountryResponse> { NXPService.getCountry(5, 450, it) }
        assertEquals("KR", korea.getOrThrow().country)
        // The two numbers go out as the query keys option and mIsBlock, in that order.
        assertEquals(mapOf("option" to "5", "mIsBlock" to "450"), server.lastRequest().query)

        // An unknown mobile country code falls back to the device's country.
        var answer: Triple<NXPError, String, Int>? = null
        // The lambda form receives the error, country code and ping as separate values and gives
        // no Result to wait on, so the test pumps the main looper until answer is set.
        NXPService.getCountry(0, 0) { error, countryCode, ping -> answer = Triple(error, countryCode, ping) }
        EngineHostExample.awaitMain { answer != null }
        assertEquals(NXPErrorCode.SUCCESS.code, answer!!.first.errorCode)
        assertEquals(Locale.getDefault().country, answer!!.second)
    }

    @Test
    fun gameIdentifiersNotifyObserversOnChangeAndGoOutAsHeaders() {
        val seen = mutableListOf<String?>()
        val observer = NXPGameIdentifiersObserver { ids: NXPGameIdentifiers -> seen.add(ids.worldID) }
        NXPGames.addGameIdentifiersChangeObserver(observer)
        // The observer is added twice and the world id is set twice to the same value. The four
        // world-1 entries fix the total number of notifications for the changes made before
        // removal, and world-5 is never seen because the observer is removed first.
        NXPGames.addGameIdentifiersChangeObserver(observer)
        NXPGames.setWorldID("world-1")
        NXPGames.setWorldID("world-1")
        NXPGames.setNXCMDServerID("server-3")
        NXPGames.setCharacterID("character-9")
        NXPGames.setChannelID("channel-2")
        NXPGames.removeGameIdentifiersChangeObserver(observer)
        NXPGames.setWorldID("world-5")

        assertEquals(listOf("world-1", "world-1", "world-1", "world-1"), seen)

        server.gtables["kartdrift"] = emptyMap()
        // The fetch serves only as a request whose headers can be read. world_id still carries
        // world-5, so removing the observer stops the notices but not the change itself.
        awaitCallback<NXPGtableResponse> { NXPService.fetchGtable(it) }
        val headers = server.lastRequest().headers
        // gid carries the service id, while gsid, gcid, world_id and channel_id carry the values
        // set through NXPGames.
        assertEquals("kartdrift", headers["gid"])
        assertEquals("server-3", headers["gsid"])
        assertEquals("character-9", headers["gcid"])
        assertEquals("world-5", headers["world_id"])
        assertEquals("channel-2", headers["channel_id"])
    }
}
