/*
 * Subclasses implement each provider call and report through the listeners. sendResult forwards to
 * a listener that may be null. refreshAccessTokenInternal turns getAccessToken's listener answer
 * into the success or failure of an NXPOAuth refresh callback, using the applicationContext given
 * at construction, so no activity is needed.
 */
package kr.co.callalin.android.sns

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.platform.auth.NXPOAuth
import com.callalin.platform.auth.model.NXPAuthError

/**
 * A sign-in provider: each call answers through an NPAuthListener with a code from
 * NXToyErrorCode; the access token travels under KEY_ACCESSTOKEN.
 */
abstract class NPAuthPlugin(protected val applicationContext: Context) {
    abstract fun getProviderCode(): Int
    abstract fun login(activity: Activity, listener: NPAuthListener?)
    abstract fun logout(context: Context, listener: NPAuthListener?)
    abstract fun getUserInfo(context: Context, listener: NPAuthListener?)
    abstract fun getAccessToken(context: Context, listener: NPAuthListener?)
    abstract fun getFriends(context: Context, flag: Boolean, listener: NPAuthFriendsListener?)
    abstract fun isConnect(context: Context, listener: NPAuthListener?)
    abstract fun isConnected(): Boolean
    abstract fun getServiceName(): String

    /**
     * With a null listener, the result is dropped.
     */
    protected fun sendResult(listener: NPAuthListener?, resultCode: Int, errorDetail: String, infoBundle: Bundle?) {
        listener?.onResult(resultCode, errorDetail, infoBundle)
    }

    /** Answers the provider's current access token, as getAccessToken reads it. */
    protected fun refreshAccessTokenInternal(callback: NXPOAuth.RefreshAccessTokenCallback) {
        getAccessToken(applicationContext) { resultCode, errorDetail, infoBundle ->
            val token = infoBundle?.getString("KEY_ACCESSTOKEN")
            // Success needs both the SUCCESS code and a token; SUCCESS with no token goes to
            // onFailure, carrying the SUCCESS code.
            if (resultCode == NXToyErrorCode.SUCCESS.code && token != null) {
                callback.onSuccess(token)
            } else {
                // errorDetail, which may be null, fills both the message and the detail of the
                // error.
                callback.onFailure(NXPAuthError(resultCode, errorDetail, errorDetail))
            }
        }
    }
}
