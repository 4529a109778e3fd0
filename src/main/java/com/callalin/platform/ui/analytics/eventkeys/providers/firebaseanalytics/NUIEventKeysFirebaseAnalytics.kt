/*
 * Looks up each event's faKey and logs the event under that key. Events without a key, or sent
 * before initialization, go only to the debug log. PURCHASE events go through trackingPurchase so
 * that their value is logged as a double.
 */
package com.callalin.platform.ui.analytics.eventkeys.providers.firebaseanalytics

import android.content.Context
import android.os.Bundle
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProvider
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs the events that have a Firebase Analytics key to Firebase Analytics; a purchase carries its
 * value and currency.
 */
internal object NUIEventKeysFirebaseAnalytics : NUIEventKeysProvider() {

    override fun initializeEventKeys(applicationContext: Context) {
        // Calling getInstance here creates the shared analytics instance before the first event.
        FirebaseAnalytics.getInstance(applicationContext)
        setInitialized(true)
    }

    override fun trackingEvent(applicationContext: Context, eventTitle: String, parameters: Map<String, Any>) {
        val eventKey = NUIEventKeysKeyLoader.getEventKey(eventTitle, "faKey")
        // A blank key counts as missing, so a key made only of spaces is skipped too.
        if (!isInitialized() || eventKey.isNullOrBlank()) {
            ToyLog.dd("[FA] trackingEvent skipped : no key for $eventTitle.")
            return
        }
        if (eventTitle == "PURCHASE") {
            trackingPurchase(applicationContext, eventKey, parameters)
            return
        }
        FirebaseAnalytics.getInstance(applicationContext).logEvent(eventKey, toBundle(parameters))
    }

    override fun trackingPurchase(applicationContext: Context, eventKey: String, parameters: Map<String, Any>) {
        // value is left out of the generic conversion and added below as a double, so the string
        // "9.99" is logged as 9.99 and an unreadable value as 0.0.
        val bundle = toBundle(parameters.filterKeys { it != "value" })
        parameters["value"]?.let { bundle.putDouble("value", getDoublePurchaseValue(it)) }
        FirebaseAnalytics.getInstance(applicationContext).logEvent(eventKey, bundle)
    }

    override fun setUserID(applicationContext: Context, userID: String) {
        FirebaseAnalytics.getInstance(applicationContext).setUserId(userID)
    }

    private fun toBundle(parameters: Map<String, Any>) = Bundle().apply {
        // Int and Long values become longs, other numbers become doubles, and everything else is
        // stored as its toString text.
        parameters.forEach { (key, value) ->
            when (value) {
                is Long, is Int -> putLong(key, (value as Number).toLong())
                is Number -> putDouble(key, value.toDouble())
                else -> putString(key, value.toString())
            }
        }
    }
}
