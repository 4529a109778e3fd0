/*
 * Puts one centred spinner over an activity's content view and takes it off again. show always
 * calls hide first, so repeated shows never stack spinners.
 */
package com.callalin.platform.ui.store.ui

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A spinner over the activity's content while a store call runs.
 */
class NUILoadingProgressBar {
    private var progressBar: ProgressBar? = null

    fun show(activity: Activity) {
        hide()
        // With no content view nothing is shown, and the earlier spinner is already gone.
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        progressBar = ProgressBar(activity).also {
            content.addView(it, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            ))
        }
    }

    fun hide() {
        progressBar?.let { (it.parent as? ViewGroup)?.removeView(it) }
        progressBar = null
    }
}
