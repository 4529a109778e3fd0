package com.callalin.platform.ui.auth.provider.nexonplay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.auth.NXPLoginType
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo

/**
 * NexonPlay login: the NexonPlay sign-in page opens in the browser and answers through the deep
 * link that NUINexonPlayLoginCallbackActivity receives and broadcasts; this receives that
 * broadcast and answers the NexonPlay account (request id and token).
 */
class NUINexonPlay : NXPSignIn {
    override fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener) {
        val broadcastManager = LocalBroadcastManager.getInstance(activity.applicationContext)
        broadcastManager.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcastManager.unregisterReceiver(this)
                val result = intent.getBundleExtra("bundle") ?: Bundle()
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
        }, IntentFilter(NUINexonPlayDataHandler.KEY_BROADCAST_ACTION))

        val page = Uri.parse(
            NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt) +
                "/auth/nexonplay"
        ).buildUpon().appendQueryParameter("redirect_uri", "$CALLBACK_SCHEME://${activity.packageName}/login").build()
        activity.startActivity(Intent(Intent.ACTION_VIEW, page))
    }

    companion object {
        /** The scheme of the deep link that NUINexonPlayLoginCallbackActivity receives. */
        const val CALLBACK_SCHEME = "nexonplayauth"
    }
}
