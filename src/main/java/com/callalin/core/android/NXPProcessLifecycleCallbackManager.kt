/*
 * Turns the started application's activity resumes and pauses into foreground and background
 * events. A count of resumed activities going from 0 to 1 tells every observer onResume, and going
 * from 1 to 0 tells onPause. getInstance attaches the single manager to whichever application
 * NXPApplicationManager holds, so it throws before the SDK's start.
 */
package com.callalin.core.android

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Follows the started SDK's activities and tells its observers when the process resumes and
 * pauses.
 */
class NXPProcessLifecycleCallbackManager private constructor() : NXPActivityLifecycleCallbackAdapter() {
    /**
     * Copy-on-write, so observers can be added or removed while being told.
     */
    private val observers = java.util.concurrent.CopyOnWriteArrayList<NXPProcessLifecycleObserver>()
    private var resumedActivities = 0

    fun addProcessLifecycleObserver(observer: NXPProcessLifecycleObserver) {
        observers.add(observer)
    }

    fun removeProcessLifecycleObserver(observer: NXPProcessLifecycleObserver) {
        observers.remove(observer)
    }

    /**
     * Counts the activity the SDK starts on when it is already resumed, as nothing counted its
     * resume, so that its pause is heard; one that the SDK starts on from onCreate counts when it
     * resumes.
     */
    internal fun countStartingActivity(context: Context) {
        // Only a LifecycleOwner context, such as a ComponentActivity, has a state to read. For
        // example, a start from onResume sets the count to 1, so the next pause brings it to 0 and
        // tells onPause.
        if (resumedActivities == 0 && (context as? LifecycleOwner)?.lifecycle?.currentState == Lifecycle.State.RESUMED) {
            resumedActivities = 1
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (resumedActivities++ == 0) observers.forEach { it.onResume() }
    }

    override fun onActivityPaused(activity: Activity) {
        // The guard keeps the count at 0 on a pause whose resume went uncounted.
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
            // Moves the registration when the started application changes and restarts the count
            // at 0.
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
