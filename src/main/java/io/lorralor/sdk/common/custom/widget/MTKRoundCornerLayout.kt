/*
 * Rounds a LinearLayout's corners by giving it one GradientDrawable as background. The corner
 * radius is 8 dp and the fill starts transparent. The colour methods change that same drawable in
 * place, so the view shows the change.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import io.lorralor.sdk.common.util.Util

/** A layout with rounded corners whose fill and border colours can be changed. */
open class MTKRoundCornerLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * This is declared above the init block because Kotlin runs property initializers and init
     * blocks in order, so the shape exists when the block assigns it.
     */
    private val shape = GradientDrawable().apply {
        cornerRadius = Util.convertDpToPixel(context, 8f)
        setColor(Color.TRANSPARENT)
    }

    init {
        background = shape
    }

    fun changeBGColorTo(color: Int) {
        shape.setColor(color)
    }

    fun changeBorderColorTo(color: Int) {
        // The 1 dp width is converted to pixels and truncated: at a density of 2.75 it gives 2.75,
        // which becomes 2 px.
        shape.setStroke(Util.convertDpToPixel(context, 1f).toInt(), color)
    }
}
