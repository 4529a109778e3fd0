/*
 * Gives NUIProgress a default tied to a single view's visibility.
 */
package com.callalin.platform.ui.interfaces

import android.view.View

/**
 * A NUIProgress whose indicator is progressView, shown while it is visible.
 */
interface NUIProgressView<T : View> : NUIProgress {
    val progressView: T

    override fun showProgress() {
        progressView.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        // GONE frees the indicator's layout space; INVISIBLE would also count as not showing.
        progressView.visibility = View.GONE
    }

    override fun isShowingProgress(): Boolean = progressView.visibility == View.VISIBLE
}
