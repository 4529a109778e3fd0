/*
 * Gives LinearLayout the same inflation hook as the ConstraintLayout base. Its three explicit
 * constructors take the place of @JvmOverloads.
 */
package com.callalin.platform.ui.base

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

abstract class NUILinearLayout : LinearLayout {
    constructor(context: Context) : super(context)
    /**
     * This two-argument constructor is the one LayoutInflater calls for XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * onFinishInflate runs only for XML inflation, after the children exist.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    protected abstract fun initView()
}
