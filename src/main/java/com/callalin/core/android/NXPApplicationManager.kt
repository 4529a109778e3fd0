/*
 * Starts the SDK in an order where each step reads what earlier steps set up. Calling initialize
 * again reruns every step, including telling the application callbacks.
 */
package com.callalin.core.android

import android.app.Application
import android.content.Context
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.service.NXPService
import com.callalin.livestream.NXPUserPreference
import com.callalin.platform.ui.analytics.eventkeys.NUIEventKeys
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.callalin.npaccount.stats.NXLog

/**
 * The SDK's start, which the game calls once its activity runs: it loads the settings, readies the
 * preferences and the session, binds the service, follows the process's lifecycle, starts the
 * analytics client and fetches the marketing event keys. getInstance answers the application after it.
 */
object NXPApplicationManager {
    private var application: Application? = null

    @JvmStatic
    fun getInstance(): Application =
        checkNotNull(application) { "The SDK is not started: call NXPApplicationManager.initialize first." }

    @JvmStatic
    fun initialize(context: Context) {
        // Set first, because NXPProcessLifecycleCallbackManager.getInstance and the calls at the
        // end read it through getInstance.
        application = context.applicationContext as Application
        val config = NXPApplicationConfigManager.getInstance()
        // load throws IllegalStateException on a missing or malformed settings asset, which stops
        // the start before anything below runs.
        config.load(context)
        NXToyCommonPreferenceController.getInstance().initialize(context)
        NXToySessionManager.getInstance().initialize(context)
        NXPUserPreference.initialize(context)
        NXPService.bindService(config)
        // getInstance registers the activity callbacks on this application before the starting
        // activity is counted.
        NXPProcessLifecycleCallbackManager.getInstance().countStartingActivity(context)
        // NXLog registers for the application's creation when it loads; the start stands for the
        // host's application creation, then fetches the marketing event keys.
        NXLog.getInstance()
        NXPApplicationLifeCycleManager.getInstance().onApplicationCreated(getInstance())
        // Runs on the main thread in a scope of its own, so initialize returns before the event
        // keys are fetched.
        CoroutineScope(Dispatchers.Main).launch { NUIEventKeys.initializeEventKeys(getInstance()) }
    }
}
