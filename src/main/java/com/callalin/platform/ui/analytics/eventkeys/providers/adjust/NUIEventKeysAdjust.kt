/*
 * Sends analytics events to the Adjust SDK through a single shared object. initializeEventKeys
 * must run first: it reads the app token and optional app secret from NUIEventKeysKeyLoader, picks
 * sandbox or production by the debug flag, starts Adjust and registers activity callbacks.
 * trackingEvent maps an event title to its Adjust key, sends purchases to trackingPurchase, and
 * attaches the stored user ID. The user ID and debug flag are shared state that the lifecycle
 * callbacks save into activity bundles and restore from them, while resume and pause are passed on
 * to Adjust.
 */
package com.callalin.platform.ui.analytics.eventkeys.providers.adjust

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter
import com.callalin.core.android.NXPActivityLifecycleCallbackManager
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPAppSecretInfo
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProvider

internal object NUIEventKeysAdjust : NUIEventKeysProvider() {
    private const val ADJUST_UID = "uid"
    private const val ADJUST_DEBUG_MODE = "debugMode"
    /**
     * Empty means no user is set, and then no uid callback parameter is added to events.
     */
    private var userID = ""
    private var useDebugMode = false


    override fun initializeEventKeys(applicationContext: Context) {
        // Repeat calls return here, so Adjust is configured and the callbacks are registered at
        // most once.
        if (isInitialized()) {
            return
        }

        val adjustAppToken = NUIEventKeysKeyLoader.adjustAppToken
        // A missing or blank token logs and returns without marking this initialized, so a later
        // call can try again.
        if (adjustAppToken.isNullOrBlank()) {
            ToyLog.dd("[Adjust] initializeEventKeys failed : appToken is empty.")
            return
        }

        useDebugMode = NXPApplicationConfigManager.getInstance().nexonEventKeysDebugMode
        ToyLog.dd("[Adjust] use debug : $useDebugMode")
        val config = AdjustConfig(applicationContext, adjustAppToken, if (useDebugMode) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION)
        if (useDebugMode) {
            config.setLogLevel(LogLevel.VERBOSE)
        }

        // The secret is set only when the loader reports it available, and its five parts are
        // passed in the order ID, 1, 2, 3, 4.
        if (NUIEventKeysKeyLoader.isAppSecretAvailable()) {
            config.setAppSecret(
                NUIEventKeysKeyLoader.getSecretInfo(NXPAppSecretInfo.AppSecretInfo.AppSecretInfoID),
                NUIEventKeysKeyLoader.getSecretInfo(NXPAppSecretInfo.AppSecretInfo.AppSecretInfo1),
                NUIEventKeysKeyLoader.getSecretInfo(NXPAppSecretInfo.AppSecretInfo.AppSecretInfo2),
                NUIEventKeysKeyLoader.getSecretInfo(NXPAppSecretInfo.AppSecretInfo.AppSecretInfo3),
                NUIEventKeysKeyLoader.getSecretInfo(NXPAppSecretInfo.AppSecretInfo.AppSecretInfo4) )
        }

        Adjust.onCreate(config)

        setInitialized(true)
        ToyLog.dd("[Adjust] initializeEventKeys success.")

        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(lifeCycleCallbackAdapter)
        // Starts the Adjust session at once instead of waiting for the next onActivityResumed
        // callback.
        Adjust.onResume()
    }

    override fun trackingEvent(applicationContext: Context, eventTitle: String, parameters: Map<String, Any>) {
        if (!isInitialized()) {
            ToyLog.dd("[Adjust] trackingEvent failed : initializeEventKeys required.")
            return
        }

        // Looks up this title's Adjust key, and a title with no key is logged and dropped.
        val eventKey = NUIEventKeysKeyLoader.getEventKey(eventTitle, "adjustKey")
        if (eventKey.isNullOrBlank()) {
            ToyLog.dd("[Adjust] trackingEvent failed : eventKey is empty.")
            return
        } else if (eventTitle == "PURCHASE") {
            trackingPurchase(applicationContext, eventKey, parameters)
            return
        }

        val event = AdjustEvent(eventKey)
        if (userID.isNotEmpty())
            event.addCallbackParameter(ADJUST_UID, userID)

        // Only String, Number and Boolean values are sent, as text, so {level=3, tags=[a]} adds
        // only level = "3".
        parameters.forEach { param ->
            val key = param.key
            val value = param.value
            when(value) {
                is String, is Number, is Boolean -> event.addCallbackParameter(key, value.toString())
            }
        }

        ToyLog.dd("[Adjust] tracking event - eventKey : $eventKey, parameters :\n$parameters")
        Adjust.trackEvent(event)
    }

    override fun trackingPurchase(applicationContext: Context, eventKey: String, parameters: Map<String, Any>) {
        // A purchase without both value and currency is dropped silently, with no log.
        if (!parameters.containsKey("value") || !parameters.containsKey("currency")) {
            return
        }

        val event = AdjustEvent(eventKey)
        if (userID.isNotEmpty())
            event.addCallbackParameter(ADJUST_UID, userID)

        event.setRevenue(getDoublePurchaseValue(parameters.getValue("value")), "${parameters["currency"]}")
        // Every other parameter is sent via toString whatever its type, unlike the type filter in
        // trackingEvent.
        val callbackParameters = parameters.filter { it.key != "value" && it.key != "currency" }
        callbackParameters.forEach {
            event.addCallbackParameter(it.key, it.value.toString())
        }

        ToyLog.dd("[Adjust] tracking event - eventKey : $eventKey, parameters :\n$parameters")
        Adjust.trackEvent(event)
    }
    override fun setUserID(applicationContext: Context, userID: String) {
        // An empty ID is ignored, so this call cannot clear a user who is already set.
        if (userID.isNotEmpty()) {
            this.userID = userID
        }
    }

    override fun deepLink(applicationContext: Context, intent: Intent?) {
        // Only the intent's data URI is passed to Adjust, and a null intent or null data does
        // nothing.
        intent?.run {
            data?.run {
                Adjust.appWillOpenUrl(this, applicationContext)
            }
        }
    }

    // Forwards resume/pause to Adjust and keeps user ID and debug flag across activity recreation.
    private val lifeCycleCallbackAdapter =  object : NXPActivityLifecycleCallbackAdapter() {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Runs for every created activity that has saved state, and a bundle lacking the keys
            // resets userID to empty and the debug flag to false.
            savedInstanceState?.run {
                userID = getString(ADJUST_UID).orEmpty()
                useDebugMode = getBoolean(ADJUST_DEBUG_MODE)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            if (isInitialized()) {
                Adjust.onResume()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (isInitialized()) {
                Adjust.onPause()
            }
        }

        // Saved for each activity so that onActivityCreated can restore both values after the
        // activity is recreated.
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            outState.putString(ADJUST_UID, userID)
            outState.putBoolean(ADJUST_DEBUG_MODE, useDebugMode)
        }
    }
}
