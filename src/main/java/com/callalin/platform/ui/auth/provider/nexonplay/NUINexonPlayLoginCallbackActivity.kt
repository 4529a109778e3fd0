/*
 * Receives the NexonPlay login link as an activity and turns its data URI into a result Bundle
 * through NUINexonPlayDataHandler. It sends that Bundle under the extra "bundle" in a local
 * broadcast with KEY_BROADCAST_ACTION, then finishes itself. onCreate and onNewIntent both run
 * this same path, so a reused instance handles each new link too.
 */
package com.callalin.platform.ui.auth.provider.nexonplay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.platform.ui.R

internal class NUINexonPlayLoginCallbackActivity : Activity() {

    private lateinit var dataHandler: NUINexonPlayDataHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ToyLog.dd("onCreate(), hashcode: ${hashCode()}")

        setTheme(R.style.ToyTheme_AppCompat_Translucent_NoActionBar_Fullscreen)

        // Must be assigned before handleLoginResult runs, because that method dereferences it;
        // onNewIntent relies on onCreate having run first.
        dataHandler = NUINexonPlayDataHandler()

        handleLoginResult()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new link replaces the intent that handleLoginResult reads.
        setIntent(intent)

        ToyLog.dd("onNewIntent(), hashcode: ${hashCode()}")

        handleLoginResult()
    }

    private fun handleLoginResult() {
        val data = intent?.data
        val loginResult = data?.let {
            dataHandler.createLoginResult(it)
        } ?: run {
            ToyLog.e(
                Authentication.AUTHENTICATION,
                "onNewIntent was called, but there was no data bundle."
            )
            // A missing URI still produces a broadcast, carrying only error=true, so a broadcast
            // is sent either way.
            bundleOf().apply {
                putBoolean(NUINexonPlayDataHandler.KEY_RESPONSE_ERROR, true)
            }
        }

        val result = Intent().apply {
            action = NUINexonPlayDataHandler.KEY_BROADCAST_ACTION
            putExtra("bundle", loginResult)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(result)
        finish()
    }
}
