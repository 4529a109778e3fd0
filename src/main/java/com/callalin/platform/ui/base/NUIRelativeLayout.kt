/*
 * Base layout that calls the subclass's initView once its XML children are inflated. Views created
 * in code never get onFinishInflate, so initView is not called for them.
 */
package com.callalin.platform.ui.base

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

abstract class NUIRelativeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): RelativeLayout(context, attrs, defStyleAttr) {
    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    protected abstract fun initView()
}
