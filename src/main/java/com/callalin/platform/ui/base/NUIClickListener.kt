/*
 * Drops taps by timestamp. One instance shared by several views also drops a tap on one view that
 * comes right after a tap on another.
 */
package com.callalin.platform.ui.base

import android.os.SystemClock
import android.view.View

/**
 * Click listener that swallows a click coming within SWALLOW_INTERVAL_MS of the previous one, so a
 * double tap runs onSwallowClick once.
 */
abstract class NUIClickListener : View.OnClickListener {
    private var lastClickTime = 0L

    abstract fun onSwallowClick(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        // A swallowed tap leaves lastClickTime alone. Taps at 1000, 1300 and 1600 ms run the first
        // and the third.
        if (lastClickTime != 0L && now - lastClickTime < SWALLOW_INTERVAL_MS) return
        lastClickTime = now
        onSwallowClick(v)
    }

    companion object {
        const val SWALLOW_INTERVAL_MS = 500L
    }
}
