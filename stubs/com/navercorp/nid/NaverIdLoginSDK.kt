package com.navercorp.nid

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.navercorp.nid.oauth.NidOAuthErrorCode
import com.navercorp.nid.oauth.NidOAuthLoginState
import com.navercorp.nid.oauth.OAuthLoginCallback
import com.navercorp.nid.profile.data.NidProfile

/**
 * Stand-in for the Naver Login SDK, which is not served: just the members NUINaver calls. There
 * is no Naver page here, so authenticate answers as the user's choice would: a cancel, unless the
 * caller named the account the user picks with chooseAccount, which then signs in.
 */
object NaverIdLoginSDK {
    private var clientId: String? = null
    private var chosen: NidProfile? = null
    internal var profile: NidProfile? = null
    private var accessToken: String? = null
    private var lastErrorCode = NidOAuthErrorCode.NONE
    private var lastErrorDescription: String? = null

    /** The account the user picks on the next authenticate. */
    @JvmStatic
    fun chooseAccount(id: String, email: String?) {
        chosen = NidProfile(id, email)
    }

    /**
     * Does nothing, while in the Naver SDK it sets whether to offer the Naver app's store page
     * when the app is not installed.
     */
    @JvmStatic
    fun setShowMarketLink(show: Boolean) {}

    @JvmStatic
    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String) {
        this.clientId = clientId
    }

    @JvmStatic
    fun authenticate(context: Context, callback: OAuthLoginCallback) {
        val account = chosen
        chosen = null
        Handler(Looper.getMainLooper()).post {
            if (clientId == null) {
                fail(NidOAuthErrorCode.CLIENT_ERROR_NO_CLIENTID, "initialize was not called")
                callback.onError(-1, lastErrorDescription.orEmpty())
            } else if (account == null) {
                fail(NidOAuthErrorCode.CLIENT_USER_CANCEL, "user_cancel")
                callback.onFailure(0, lastErrorDescription.orEmpty())
            } else {
                profile = account
                accessToken = "naver-" + account.id + "-" + System.nanoTime()
                lastErrorCode = NidOAuthErrorCode.NONE
                lastErrorDescription = null
                callback.onSuccess()
            }
        }
    }

    private fun fail(code: NidOAuthErrorCode, description: String) {
        lastErrorCode = code
        lastErrorDescription = description
    }

    @JvmStatic
    fun getLastErrorCode(): NidOAuthErrorCode = lastErrorCode

    @JvmStatic
    fun getLastErrorDescription(): String? = lastErrorDescription

    @JvmStatic
    fun logout() {
        profile = null
        accessToken = null
    }

    @JvmStatic
    fun getAccessToken(): String? = accessToken

    /**
     * Never answers NEED_INIT or NEED_REFRESH_TOKEN, which the Naver SDK gives before initialize
     * or once the token has expired; here only the access token decides.
     */
    @JvmStatic
    fun getState(): NidOAuthLoginState =
        if (accessToken == null) NidOAuthLoginState.NEED_LOGIN else NidOAuthLoginState.OK
}
