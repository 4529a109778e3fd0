/*
 * Looks up each event's nxLogKey and, when the event has one and the provider is initialized,
 * sends the parameters as JSON through NXLog. Initializing only sets the flag.
 */
package com.callalin.platform.ui.analytics.eventkeys.providers.nxlog

import android.content.Context
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProvider
import kr.co.callalin.npaccount.stats.NXLog

/**
 * Sends the events that have an NXLog key as NXLogs of type TOY_EventKeys.
 */
internal object NUIEventKeysNXLog : NUIEventKeysProvider() {
    private const val LOG_TYPE = "TOY_EventKeys"

    override fun initializeEventKeys(applicationContext: Context) {
        setInitialized(true)
    }

    override fun trackingEvent(applicationContext: Context, eventTitle: String, parameters: Map<String, Any>) {
        val eventKey = NUIEventKeysKeyLoader.getEventKey(eventTitle, "nxLogKey")
        if (!isInitialized() || eventKey.isNullOrBlank()) {
            ToyLog.dd("[NXLog] trackingEvent skipped : no key for $eventTitle.")
            return
        }
        // Every keyed event, not only purchases, is sent through trackingPurchase.
        trackingPurchase(applicationContext, eventKey, parameters)
    }

    override fun trackingPurchase(applicationContext: Context, eventKey: String, parameters: Map<String, Any>) {
        // The key is added as "eventkey"; because Map plus lets the added pair win, it replaces
        // any parameter with that name.
        NXLog.getInstance().sendNXLog(LOG_TYPE, NXPJsonUtil.toJsonString(parameters + ("eventkey" to eventKey)))
    }
}
