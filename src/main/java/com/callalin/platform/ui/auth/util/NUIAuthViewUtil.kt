/*
 * Offers an orientation shortcut for any Context, and a RecyclerView decoration that gives every
 * grid cell the same padding on all four sides.
 */
package com.callalin.platform.ui.auth.util

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.R

/** The screen's orientation, as Configuration.ORIENTATION_* gives it. */
fun Context.getOrientation(): Int = resources.configuration.orientation

/**
 * Spaces the login buttons of a grid: half the gap on each side of every button.
 */
class NUIGridSpacingItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * This is the integer half of the dimension, so an odd 25 px gives 12. Neighbouring cells then
     * sit 24 apart, twice the 12 left around the grid's edge.
     */
    private val halfSpacing = context.resources.getDimensionPixelSize(R.dimen.login_selector_button_spacing) / 2

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing)
    }
}
