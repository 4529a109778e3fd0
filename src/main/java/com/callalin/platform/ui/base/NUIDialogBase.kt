/*
 * Adapts the platform dialog fragment's callbacks to two hooks. onCreateView forwards to
 * createView, and the deprecated onActivityCreated, which runs after the view is created, calls
 * activityCreated.
 */
package com.callalin.platform.ui.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIDialogFragment

/**
 * Base of the SDK's dialogs: the subclass gives its view in createView and readies it in
 * activityCreated, once the view is the dialog's content.
 */
abstract class NUIDialogBase : NUIDialogFragment() {
    companion object {
        /** The theme the SDK's dialogs take over the given activity. */
        @JvmStatic
        fun getToyDefaultTheme(activity: Activity): Int = R.style.ToyDialogTheme
    }

    /** The application of the activity that shows the dialog. */
    val applicationContext: Context
        get() = activity.applicationContext

    /**
     * Receives the inflater and container straight from onCreateView; savedInstanceState is not
     * passed on.
     */
    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?): View

    /**
     * Empty by default, so a subclass overrides it only when it needs setup after the view exists.
     */
    open fun activityCreated() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(inflater, container)

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // super runs first, so activityCreated runs after the platform's own handling of this
        // step.
        super.onActivityCreated(savedInstanceState)
        activityCreated()
    }
}
