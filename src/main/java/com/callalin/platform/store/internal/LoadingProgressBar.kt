/*
 * One spinner shared by the whole process; show does nothing for a null activity, and dismiss
 * always hides the bar.
 */
package com.callalin.platform.store.internal

import android.app.Activity
import com.callalin.platform.ui.store.ui.NUILoadingProgressBar

/** The store's spinner while a payment or restore runs. */
object LoadingProgressBar {
    private val bar = NUILoadingProgressBar()

    @JvmStatic
    fun show(activity: Activity?) {
        activity?.let(bar::show)
    }

    @JvmStatic
    fun dismiss() = bar.hide()
}
