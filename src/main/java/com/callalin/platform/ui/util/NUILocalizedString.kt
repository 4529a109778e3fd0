/*
 * Looks up a string resource in a chosen locale by building a separate Resources object over the
 * app's assets and display metrics, with a configuration set to that locale. The context's own
 * resources are left as they are. A code containing an underscore is split into language and
 * country, and any other code is used as a language only.
 */
package com.callalin.platform.ui.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.WindowManager
import java.util.Locale

object NUILocalizedString {
    fun getText(context: Context, locale: String?, resId: Int) : String {
        if(resId == 0) {
            return ""
        }

        // A null or empty locale falls back to the default locale's string form, such as "en_US".
        val languageCode = with(locale,{
            if(this == null || this.isEmpty()) {
                Locale.getDefault().toString()
            } else {
                this
            }
        })
        val configuration = Configuration()
        if (languageCode.contains("_")) {
            // Only the first two parts are used, so "ko_KR" becomes Locale("ko", "KR").
            val splitCode = languageCode.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            configuration.locale =
                Locale(splitCode[0], splitCode[1])
        } else {
            configuration.locale = Locale(languageCode)
        }
        val displayMetrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        display?.getMetrics(displayMetrics)
        Resources(context.assets, displayMetrics, configuration).apply {
            val targetString = getString(resId)
            Resources(context.assets, displayMetrics, context.resources.configuration)
            return targetString
        }
    }

}
