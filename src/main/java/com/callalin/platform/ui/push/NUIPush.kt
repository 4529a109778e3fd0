/*
 * Keeps the push server's copy of this device's FCM token tied to whoever is signed in.
 * addSessionObserver has to run first. It stores the application context that the session observer
 * needs, subscribes that observer and registers the stored token at once. After that, every
 * session change or update registers the stored token again. registerPush reads the session's npsn
 * when it is called, so the token goes to the user who is signed in when the request is sent.
 */
package com.callalin.platform.ui.push

import android.content.Context
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.push.NXPPush
import com.callalin.platform.ui.model.NUIError

/**
 * Registers the device's FCM token with the push server for the signed-in user (npsn "0" without
 * one): when FCM starts up, when FCM hands over a new token, and whenever sign-in stores another
 * session.
 */
class NUIPush private constructor() {
    /**
     * Null until addSessionObserver runs. While it is null the observer's callbacks do nothing, so
     * a session change before that call registers no token.
     */
    private var context: Context? = null

    private val sessionObserver = object : NXPToySessionObserver {
        override fun onChange(newSession: NXToySession?) {
            context?.let { registerStoredToken(it) }
        }

        override fun onUpdate(newSession: NXToySession) {
            context?.let { registerStoredToken(it) }
        }
    }

    fun addSessionObserver(context: Context) {
        this.context = context.applicationContext
        // Registering the same observer again changes nothing.
        NXToySessionManager.getInstance().addToySessionObserver(sessionObserver)
        registerStoredToken(context.applicationContext)
    }

    fun registerPush(pushToken: String, callback: ((NUIError) -> Unit)?) {
        // Without a valid session this is null, and null is what NXPPush receives.
        val npsn = NXToySessionManager.getInstance().validSession?.npsn?.toString()
        NXPPush.registerPush(pushToken, npsn, object : NXPNetworkCallback<NXPEmptyResponse> {
            override fun onSuccess(result: NXPEmptyResponse) {
                // Code 0 with an empty message is how success reaches the caller.
                callback?.invoke(NUIError(0, ""))
            }

            override fun onFailure(error: NXPError) {
                ToyLog.e(Push.PUSH, "Fail to register the push token: ${error.errorText}")
                callback?.invoke(NUIError(error.errorCode, error.errorText.orEmpty(), error.errorDetail))
            }
        })
    }

    private fun registerStoredToken(context: Context) {
        val token = NUIFcmUtil().getRegistrationToken(context)
        // With an empty stored token no request is sent at all.
        if (token.isNotEmpty()) {
            registerPush(token, null)
        }
    }

    companion object {
        @JvmStatic
        val instance = NUIPush()
    }
}
