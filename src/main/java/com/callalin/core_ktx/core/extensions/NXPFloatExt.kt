/*
 * Converts dp to pixels with the system-wide display density from Resources.getSystem, so it needs
 * no Context.
 */
package com.callalin.core_ktx.core.extensions

import android.content.res.Resources

fun Float.dpToPx(): Float {
   val resources = Resources.getSystem()
   // Density is dpi over the 160 dpi baseline. For example, at 480 dpi, 10 dp becomes 30 px.
   val density = resources.displayMetrics.densityDpi.toFloat() / 160.0F
   return this * density
}
