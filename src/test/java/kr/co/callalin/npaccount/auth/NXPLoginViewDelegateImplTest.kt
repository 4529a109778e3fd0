/*
 * Drives NXPLoginViewDelegateImpl's account calls end to end against the server from SdkTestBase,
 * and checks each call against the server's user and token maps and the local session. One test
 * walks through a fixed sequence: guest sign-in, a switch to a Naver account, disconnecting it,
 * signing out twice, dropping the local credential and resetting the guest id. Each step relies on
 * the state the one before it left. The second test checks that an unsupported login type fails
 * locally.
 */
package kr.co.callalin.npaccount.auth

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.navercorp.nid.NaverIdLoginSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The delegate's account calls, through the auth manager to the stand-in sign-in service. */
@RunWith(RobolectricTestRunner::class)
class NXPLoginViewDelegateImplTest : SdkTestBase() {
    private val delegate = NXPLoginViewDelegateImpl()

    /**
     * Turns a callback call into a blocking one: the callback stores the result, and awaitMain
     * runs the main loop until it is set, so the `!!` cannot fail once awaitMain returns.
     */
    private fun await(call: ((NXToyResult) -> Unit) -> Unit): NXToyResult {
        var result: NXToyResult? = null
        call { result = it }
        EngineHostExample.awaitMain { result != null }
        return result!!
    }

    private fun guest(): String {
        // Signs in as guest, asserts success and returns the user id the session manager now
        // holds; two calls with no guest-id reset in between are expected to give the same id.
        assertEquals(0, await { delegate.loginWithType(game.get(), NXPLoginType.LoginTypeGuest.value, it) }.errorCode)
        return NXToySessionManager.getInstance().session.userId
    }

    /**
     * Counts requests to one auth endpoint by exact path, so "/disconnect" matches only
     * "/bolt/auth/disconnect".
     */
    private fun requests(path: String) = server.requests.count { it.path == "/bolt/auth$path" }

    @Test
    fun accountCallsReachTheService() {
        val guest = guest()
        assertEquals(guest, guest()) // the same device guest signs in as the same user

        // chooseAccount sets which Naver account the SDK reports next; the server keys the user it
        // creates by login type and provider account id, which the assertion below reads.
        NaverIdLoginSDK.chooseAccount("naver-7", "n7@naver.example")
        assertEquals(0, await { delegate.changeAccount(game.get(), NXPLoginType.LoginTypeNaver.value, it) }.errorCode)
        val naverUser = NXToySessionManager.getInstance().session.userId
        assertNotEquals(guest, naverUser)
        assertEquals(naverUser, server.auth.users["104:naver-7"])

        // disconnectAuthProvider takes no callback, so the test waits on the server instead: first
        // for exactly one disconnect request, then for the Naver user to be gone.
        delegate.disconnectAuthProvider(NXPLoginType.LoginTypeNaver.value)
        EngineHostExample.awaitMain { requests("/disconnect") == 1 }
        EngineHostExample.awaitMain { !server.auth.users.containsKey("104:naver-7") }

        assertEquals(0, await { r -> delegate.signOut(game.get()) { r(it) } }.errorCode)
        assertFalse(server.auth.tokens.containsKey(naverUser))
        assertNull(NXToySessionManager.getInstance().validSession)
        // Signed out, the service refuses a second sign-out.
        assertNotEquals(0, await { r -> delegate.signOut(game.get()) { r(it) } }.errorCode)

        val again = guest()
        // The local session is cleared at once, as the synchronous assertion shows, while the
        // server's token removal is waited for afterwards.
        delegate.deleteLocalCredential(game.get())
        assertNull(NXToySessionManager.getInstance().validSession)
        EngineHostExample.awaitMain { !server.auth.tokens.containsKey(again) }

        // Once the guest id is deleted, the next guest sign-in must register a user different from
        // the first guest.
        delegate.deleteGuestUserId()
        assertNotEquals(guest, guest()) // a new guest id signs up a new user
        assertEquals(0, await { r -> delegate.internalSignOut { r(it) } }.errorCode)
        assertNull(NXToySessionManager.getInstance().validSession)
    }

    @Test
    fun aLoginTypeWithNoProviderHereFailsWithoutCallingTheService() {
        // Apple has no provider in this setup, so the delegate answers LOGIN_TYPE_NOT_SUPPORTED
        // and no login request reaches the server.
        assertEquals(NXToyErrorCode.LOGIN_TYPE_NOT_SUPPORTED.code,
            await { delegate.loginWithType(game.get(), NXPLoginType.LoginTypeApple.value, it) }.errorCode)
        assertTrue(server.requests.none { it.path == "/bolt/auth/login" })
    }
}
