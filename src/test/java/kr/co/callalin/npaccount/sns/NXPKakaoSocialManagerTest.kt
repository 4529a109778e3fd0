/*
 * Checks that NXPKakaoSocialManager.createGuildChat needs a Kakao sign-in, sends the guild fields
 * together with the Kakao access token, and retries exactly once with a fresh Kakao login when the
 * server rejects the token. Setup runs in order before the three scenarios: a stored session, then
 * the SDK start, then a Kakao logout. All three scenarios share the same Kakao client and server
 * maps.
 */
package kr.co.callalin.npaccount.sns

import android.content.Context
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.example.EngineHostExample
import com.kakao.sdk.user.UserApiClient
import gameserver.GameServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NXPKakaoSocialManagerTest {
    /**
     * Each test instance gets a new server and game activity; stop() closes the server after every
     * test.
     */
    private val server = GameServer.start()
    private val game = EngineHostExample.startGame()

    @After
    fun stop() = server.close()

    /**
     * Blocks until createGuildChat calls back; the arguments are fixed, so every call targets
     * guild "guild-7" and overwrites the same entry on the server.
     */
    private fun createGuildChat(): NXToyResult {
        var result: NXToyResult? = null
        NXPKakaoSocialManager.getInstance().createGuildChat(game.get(), "world-1", "guild-7", "Drifters", "https://img/7.png",
            "Fast and loud", "char-3", "Ace") { result = it }
        EngineHostExample.awaitMain { result != null }
        return result!!
    }

    @Test
    fun guildChatSignsInToKakaoAndRenewsAnExpiredTokenOnce() {
        // The session is written to preferences before startSdk, so the SDK starts with a
        // signed-in user.
        game.get().getSharedPreferences("NXToySession", Context.MODE_PRIVATE).edit()
            .putString("session", """{"userId":"1001","npsn":1001,"type":9001}""").commit()
        EngineHostExample.startSdk(game.get(), server)
        val kakao = UserApiClient.getInstance()
        kakao.logout()

        // signInAs(null) makes the Kakao login fail, so the call ends with KAKAO_LOGIN_FAILED
        // before any chat is made.
        kakao.signInAs(null)
        assertEquals(NXToyErrorCode.KAKAO_LOGIN_FAILED.code, createGuildChat().errorCode)

        kakao.signInAs("leader")
        assertEquals(NXToyErrorCode.SUCCESS.code, createGuildChat().errorCode)
        val chat = server.kakaoGuildChats.getValue("guild-7")
        // The server stored each argument under its field name, together with the token Kakao
        // handed out.
        assertEquals(listOf("world-1", "Drifters", "char-3", "Ace", kakao.accessToken),
            listOf(chat["worldId"], chat["guildName"], chat["characterId"], chat["characterName"], chat["kakaoAccessToken"]))

        // The server no longer takes the token: one fresh login, and the chat is made with it.
        val expired = kakao.accessToken
        server.expiredKakaoTokens.add(expired)
        assertEquals(NXToyErrorCode.SUCCESS.code, createGuildChat().errorCode)
        assertNotEquals(expired, server.kakaoGuildChats.getValue("guild-7")["kakaoAccessToken"])

        // When the fresh login's token is refused too, the call ends with that error.
        val next = "kakao-leader-" + (kakao.accessToken.substringAfterLast('-').toInt() + 1)
        // The next token is predicted from the counter at the end of the current one, so
        // "kakao-leader-2" is followed by "kakao-leader-3"; expiring both makes the single retry
        // fail too, and the call ends with KAKAO_TOKEN_NOT_VALID.
        server.expiredKakaoTokens.addAll(listOf(kakao.accessToken, next))
        assertEquals(NXToyErrorCode.KAKAO_TOKEN_NOT_VALID.code, createGuildChat().errorCode)
    }
}
