/*
 * Base for ConstraintLayout views that need their XML children before setup. The constructor is
 * too early for that, because the inflater adds children only after it has built the parent.
 */
package com.callalin.platform.ui.base

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A ConstraintLayout whose subclass readies its views in initView: called once they are inflated
 * from XML; a subclass that builds its views in code calls it itself.
 */
abstract class NUIConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    override fun onFinishInflate() {
        // super runs first, so the base class finishes its own inflation handling before initView
        // runs.
        super.onFinishInflate()
        initView()
    }

    protected abstract fun initView()
}
