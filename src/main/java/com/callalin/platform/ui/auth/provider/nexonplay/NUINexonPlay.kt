/*
 * signIn builds one anonymous object that is both a local broadcast receiver and a process
 * lifecycle observer, registers it in both places, and only then opens the sign-in page with
 * ACTION_VIEW. Whichever comes first, the broadcast or a resume with no broadcast, calls end().
 * end() marks the login answered and removes the object from both registrations, so later events
 * find nothing registered and the listener hears one answer.
 */
package com.callalin.platform.ui.auth.provider.nexonplay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPProcessLifecycleCallbackManager
import com.callalin.core.android.NXPProcessLifecycleObserver
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo

/**
 * NexonPlay login: the NexonPlay sign-in page opens in the browser and answers through the deep
 * link that NUINexonPlayLoginCallbackActivity receives and broadcasts; this receives that
 * broadcast and answers the NexonPlay account (request id and token). Back in the app with no
 * deep link, the login answers a cancel.
 */
class NUINexonPlay : NXPSignIn {
    override fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener) {
        val broadcastManager = LocalBroadcastManager.getInstance(activity.applicationContext)
        val lifecycle = NXPProcessLifecycleCallbackManager.getInstance()
        val receiver = object : BroadcastReceiver(), NXPProcessLifecycleObserver {
            // Set by end(); the posted resume check reads it to tell a delivered deep link from a
            // cancel.
            private var answered = false

            private fun end() {
                answered = true
                broadcastManager.unregisterReceiver(this)
                lifecycle.removeProcessLifecycleObserver(this)
            }

            override fun onReceive(context: Context, intent: Intent) {
                end()
                // A missing bundle extra counts as an empty Bundle, which has no token and so
                // fails.
                val result = intent.getBundleExtra("bundle") ?: Bundle()
                // Fails when the error flag is set or no token came back; on success the request
                // id and email may still be null.
                if (result.getBoolean(NUINexonPlayDataHandler.KEY_RESPONSE_ERROR) ||
                    result.getString(NUINexonPlayDataHandler.KEY_RESPONSE_TOKEN) == null
                ) {
                    listener.onFailure(NXPAuthError(NXToyErrorCode.NEXONPLAY_LOGIN_FAILED.code, "NexonPlay login failed", null))
                } else {
                    listener.onSuccess(
                        NXPProviderAuthenticationInfo(
                            NXPLoginType.LoginTypeNexonPlay.value,
                            result.getString(NUINexonPlayDataHandler.KEY_RESPONSE_REQUEST_ID),
                            result.getString(NUINexonPlayDataHandler.KEY_RESPONSE_TOKEN)?.toCharArray(),
                            result.getString(NUINexonPlayDataHandler.KEY_RESPONSE_EMAIL)
                        )
                    )
                }
            }

            /**
             * Back in the app: a deep link's broadcast, sent before the callback activity resumed,
             * is handled first; with none the user left the page.
             */
            override fun onResume() {
                // The check runs on a later turn of the main looper, so answered is read after a
                // pending onReceive has run.
                Handler(Looper.getMainLooper()).post {
                    if (!answered) {
                        end()
                        listener.onFailure(NXPAuthError(NXToyErrorCode.LOGIN_USER_CANCELED.code, "NexonPlay login canceled", null))
                    }
                }
            }

            // Leaving the app, as when the browser opens, needs no action; only the return
            // matters.
            override fun onPause() {}
        }
        // Registered before the page opens, so neither the broadcast nor the resume after the
        // user's return can be missed.
        broadcastManager.registerReceiver(receiver, IntentFilter(NUINexonPlayDataHandler.KEY_BROADCAST_ACTION))
        lifecycle.addProcessLifecycleObserver(receiver)

        val page = Uri.parse(
            NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt) +
                "/auth/nexonplay"
        ).buildUpon().appendQueryParameter("redirect_uri", "$CALLBACK_SCHEME://${activity.packageName}/login").build()
        // Started from the caller's activity, so no new-task flag is needed.
        activity.startActivity(Intent(Intent.ACTION_VIEW, page))
    }

    companion object {
        /** The scheme of the deep link that NUINexonPlayLoginCallbackActivity receives. */
        const val CALLBACK_SCHEME = "nexonplayauth"
    }
}
