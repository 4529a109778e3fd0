package com.callalin.core.android

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Follows the started SDK's activities and tells its observers when the process resumes and
 * pauses.
 */
class NXPProcessLifecycleCallbackManager private constructor() : Application.ActivityLifecycleCallbacks {
    private val observers = java.util.concurrent.CopyOnWriteArrayList<NXPProcessLifecycleObserver>()
    private var resumedActivities = 0

    fun addProcessLifecycleObserver(observer: NXPProcessLifecycleObserver) {
        observers.add(observer)
    }

    fun removeProcessLifecycleObserver(observer: NXPProcessLifecycleObserver) {
        observers.remove(observer)
    }

    override fun onActivityResumed(activity: Activity) {
        if (resumedActivities++ == 0) observers.forEach { it.onResume() }
    }

    override fun onActivityPaused(activity: Activity) {
        if (resumedActivities > 0 && --resumedActivities == 0) observers.forEach { it.onPause() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private val manager = NXPProcessLifecycleCallbackManager()
        private var application: Application? = null

        /**
         * The manager, following the activities of the started SDK's application.
         */
        @JvmStatic
        fun getInstance(): NXPProcessLifecycleCallbackManager {
            val current = NXPApplicationManager.getInstance()
            if (current !== application) {
                application?.unregisterActivityLifecycleCallbacks(manager)
                application = current
                manager.resumedActivities = 0
                current.registerActivityLifecycleCallbacks(manager)
            }
            return manager
        }
    }
}
