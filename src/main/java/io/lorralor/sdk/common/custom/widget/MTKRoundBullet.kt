/*
 * Shows text, typically a number, on a colored square background sized by the caller, inside a
 * rounded-corner layout. setBullet sets size, color and text in one call.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import io.lorralor.sdk.common.databinding.MtkRoundBulletBinding

class MTKRoundBullet(context: Context, attrs: AttributeSet?): MTKRoundCornerLayout(context, attrs) {
    val binding = MtkRoundBulletBinding
        .inflate(LayoutInflater.from(context), this, true)

    var textView: TextView = binding.numLabel

    var bg: MTKRoundCornerLayout = binding.bgLayout

    /**
     * Height and width get the same value, so a size of 24 gives a 24×24 square. The root view
     * must already have layout params.
     */
    fun setWidth(getSize: Int) {
        val params = binding.root.layoutParams
        params.height = getSize
        params.width = getSize
        binding.root.layoutParams = params
    }
    fun setBullet(size: Int, color: Int, num: String) {
        setWidth(size)
        bg.changeBGColorTo(color)
        textView.text = num
    }

}
