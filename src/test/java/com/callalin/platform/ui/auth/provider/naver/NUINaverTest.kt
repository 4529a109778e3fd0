/*
 * Tests NUINaver against NaverIdLoginSDK, where chooseAccount sets the account the SDK answers
 * with and logout clears it. signIn adapts the provider listener and returns whichever arrives,
 * the info or the error. call does the same for the NPAuthListener methods and keeps the result
 * code and bundle. Both wait on the main looper until an answer is set, so every check reads a
 * finished call.
 */
package com.callalin.platform.ui.auth.provider.naver

import android.os.Bundle
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.example.EngineHostExample
import com.callalin.example.SdkTestBase
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.navercorp.nid.NaverIdLoginSDK
import kr.co.callalin.android.sns.NPAuthListener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Naver provider over the Naver SDK's stand-in, which answers as the user chooses. */
@RunWith(RobolectricTestRunner::class)
class NUINaverTest : SdkTestBase() {
    private fun signIn(naver: NUINaver): Any {
        var answer: Any? = null
        naver.signIn(game.get(), object : NXPProviderAuthenticationListener {
            override fun onSuccess(info: NXPProviderAuthenticationInfo) { answer = info }
            override fun onFailure(error: NXPAuthError) { answer = error }
        })
        EngineHostExample.awaitMain { answer != null }
        return answer!!
    }

    private fun call(start: (NPAuthListener) -> Unit): Pair<Int, Bundle?> {
        var answer: Pair<Int, Bundle?>? = null
        start(NPAuthListener { code, _, bundle -> answer = code to bundle })
        EngineHostExample.awaitMain { answer != null }
        return answer!!
    }

    @Test
    fun signsInReadsTheProfileAndLogsOut() {
        val naver = NUINaver(game.get().applicationContext)
        assertEquals(NXPLoginType.LoginTypeNaver.value, naver.getProviderCode())

        NaverIdLoginSDK.chooseAccount("naver-1", "kim@naver.example")
        val info = signIn(naver) as NXPProviderAuthenticationInfo
        assertEquals(NXPLoginType.LoginTypeNaver.value, info.loginType)
        assertEquals("naver-1", info.memberId)
        assertEquals("kim@naver.example", info.email)
        // The password is the access token with a Bearer prefix, held as a char array.
        assertArrayEquals(("Bearer " + NaverIdLoginSDK.getAccessToken()).toCharArray(), info.password)

        assertTrue(naver.isConnected())
        // isConnected answers directly while isConnect answers through the listener, and both
        // agree here.
        assertEquals(NXToyErrorCode.SUCCESS.code, call { naver.isConnect(game.get(), it) }.first)
        val profile = call { naver.getUserInfo(game.get(), it) }.second!!
        // The profile bundle carries the Naver id under KEY_ID.
        assertEquals("naver-1", profile.getString("KEY_ID"))
        assertEquals("Bearer " + NaverIdLoginSDK.getAccessToken(),
            call { naver.getAccessToken(game.get(), it) }.second!!.getString("KEY_ACCESSTOKEN"))

        assertEquals(NXToyErrorCode.SUCCESS.code, call { naver.logout(game.get(), it) }.first)
        assertFalse(naver.isConnected())
        // After logout each call fails with its own code: not connected here, token expired for
        // the profile and get-token failed for the access token.
        assertEquals(NXToyErrorCode.NAVERCHN_NOT_CONNECTED.code, call { naver.isConnect(game.get(), it) }.first)
        assertEquals(NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.code, call { naver.getUserInfo(game.get(), it) }.first)
        assertEquals(NXToyErrorCode.NAVERCHN_GET_TOKEN_FAILED.code, call { naver.getAccessToken(game.get(), it) }.first)
    }

    @Test
    fun aUserWhoLeavesTheNaverPageCancels() {
        // With no account chosen after logout, signing in ends as a user cancel.
        NaverIdLoginSDK.logout()
        val error = signIn(NUINaver(game.get().applicationContext)) as NXPAuthError
        assertEquals(NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.code, error.code)
        // The error detail keeps the user_cancel text.
        assertTrue(error.detail!!.contains("user_cancel"))
    }
}
