/*
 * Acts as a function that returns the one WeakReference made at construction, so every call hands
 * back the same reference.
 */
package com.callalin.platform.ui.web.legacy

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Gives a weak reference to the activity, taken at once so that nothing holds it strongly.
 */
class WeakActivityInitializer(activity: Activity) : () -> WeakReference<Activity> {
    private val reference = WeakReference(activity)

    override fun invoke(): WeakReference<Activity> = reference
}
