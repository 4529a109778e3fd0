package com.callalin.core.android

import android.app.Activity
import android.app.Application

/**
 * Follows the started SDK's activities and tells its observers when the process resumes and
 * pauses.
 */
class NXPProcessLifecycleCallbackManager private constructor() : NXPActivityLifecycleCallbackAdapter() {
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
