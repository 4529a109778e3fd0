/*
 * Delivers out-of-app purchase events to a single registered callback. onUpdated marks an event as
 * pending and fires it at once only if the process is resumed and a callback is set. Otherwise the
 * event waits for setCallback, or for the next onResume, which posts a retry to the main looper
 * after one second. The pending flag clears only after a callback has actually run.
 */
package com.callalin.platform.ui.store

import android.os.Handler
import android.os.Looper
import com.callalin.core.android.NXPProcessLifecycleCallbackManager
import com.callalin.core.android.NXPProcessLifecycleObserver

object NUIStoreOutOfAppPurchasesProcessor  {
    private const val MESSAGE_SEND_RECEIVE_EVENT_FOR_PENDING = -1
    private const val SEND_MESSAGE_DELAY_MS: Long = 1000
    private var outOfAppPurchasesCallback: (() -> Unit)? = null
    /**
     * Pending flag: onUpdated sets it, and sendEvent clears it once the callback has been invoked.
     */
    private var updateEvent: Boolean = false

    private var canReceiveEvent = false

    private val handler = Handler(Looper.getMainLooper(), Handler.Callback { message ->
        when (message.what) {
            MESSAGE_SEND_RECEIVE_EVENT_FOR_PENDING -> {
                sendEvent()
                true
            }

            else -> {
                false
            }
        }
    })

    private val processLifecycleObserver = object : NXPProcessLifecycleObserver {
        override fun onResume() {
            canReceiveEvent = true
            // The delayed message is handled on the main thread by sendEvent, which fires only if
            // an event is pending.
            handler.sendEmptyMessageDelayed(MESSAGE_SEND_RECEIVE_EVENT_FOR_PENDING, SEND_MESSAGE_DELAY_MS)
        }

        override fun onPause() {
            canReceiveEvent = false
        }
    }

    init {
        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver)
    }

    private fun isNotReceivable() = canReceiveEvent.not() || outOfAppPurchasesCallback == null

    fun setCallback(callback: () -> Unit) {
        outOfAppPurchasesCallback = callback
        // sendEvent does not check canReceiveEvent, so a pending event reaches a new callback at
        // once, even while paused.
        sendEvent()
    }

    fun removeCallback() {
        outOfAppPurchasesCallback = null
    }

    fun onUpdated() {
        updateEvent = true
        if (isNotReceivable()) return

        sendEvent()
    }

    private fun sendEvent() {
        if (updateEvent.not()) return
        // invoke() returns a non-null Unit, so the flag clears whenever a callback exists. With no
        // callback, the event stays pending.
        outOfAppPurchasesCallback?.invoke()?.also {
            updateEvent = false
        }
    }
}
