/*
 * refreshAccessToken works from the application Context and reports through its callback, with
 * either a new access token string or an NXPAuthError; getServiceName names the provider.
 */
package com.callalin.platform.auth

import android.content.Context
import com.callalin.platform.auth.model.NXPAuthError

/** A provider signed in with OAuth, whose access token can be fetched again. */
interface NXPOAuth {
    fun refreshAccessToken(applicationContext: Context, callback: RefreshAccessTokenCallback)

    fun getServiceName(): String

    interface RefreshAccessTokenCallback {
        fun onSuccess(accessToken: String)
        fun onFailure(error: NXPAuthError)
    }
}
