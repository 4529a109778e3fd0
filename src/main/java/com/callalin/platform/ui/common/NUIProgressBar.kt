package com.callalin.platform.ui.common

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A spinner centred in a layer that takes the touches meant for the views it covers.
 */
class NUIProgressBar(context: Context) : FrameLayout(context) {
    init {
        isClickable = true
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
