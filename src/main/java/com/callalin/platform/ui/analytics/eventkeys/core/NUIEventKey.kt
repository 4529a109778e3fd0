/*
 * Declares the calls an event-key analytics backend answers, each given the application context.
 */
package com.callalin.platform.ui.analytics.eventkeys.core

import android.content.Context
import android.content.Intent

internal interface  NUIEventKey {
    /**
     * Four methods default to doing nothing, so an implementer only has to supply the event and
     * purchase tracking calls.
     */
    fun initializeEventKeys(applicationContext: Context) {}

    fun trackingEvent(applicationContext: Context, eventTitle: String, parameters: Map<String, Any>)

    fun trackingPurchase(applicationContext: Context, eventKey: String, parameters: Map<String, Any>)

    fun setUserID(applicationContext: Context, userID: String) {}

    fun setDebugMode(applicationContext: Context, debugMode: Boolean) {}

    fun deepLink(applicationContext: Context, intent: Intent?) {}
}
