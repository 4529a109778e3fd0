/*
 * Declares the callback a poller hands each event to. Implementers have to check the event's type
 * themselves.
 */
package com.callalin.platform.ui.store.billing.delivery

import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampResponseBase

/**
 * T bounds the response type, but onReceiveEvent accepts any Object.
 */
interface NUIPollingReceiver<T : NXPStampResponseBase> {
    fun onReceiveEvent(event: Any)
}
