/*
 * Lets callers drive and query one progress indicator without knowing its view.
 */
package com.callalin.platform.ui.interfaces

/**
 * Shows and hides a screen's progress indicator.
 */
interface NUIProgress {
    fun showProgress()
    fun hideProgress()
    fun isShowingProgress(): Boolean
}
