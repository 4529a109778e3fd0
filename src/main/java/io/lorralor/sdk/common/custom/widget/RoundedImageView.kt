/*
 * Clips the image view to a rounded rectangle with an 8 dp radius, using the view's outline
 * instead of a masked bitmap.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import io.lorralor.sdk.common.util.Util

/** An image clipped to rounded corners. */
class RoundedImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The outline covers the view's current width and height as read at this call.
                // Setting clipToOutline below makes drawing stay inside it.
                outline.setRoundRect(0, 0, view.width, view.height, Util.convertDpToPixel(context, 8f))
            }
        }
        clipToOutline = true
    }
}
