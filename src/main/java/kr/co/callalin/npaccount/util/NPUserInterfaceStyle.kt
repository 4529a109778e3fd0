/*
 * Converts a UI appearance choice (system, light or dark) in both directions between this enum, an
 * Int code and the platform's NUIUserInterfaceStyle.
 */
package kr.co.callalin.npaccount.util

import com.callalin.platform.ui.util.NUIUserInterfaceStyle

enum class NPUserInterfaceStyle {
    SYSTEM,
    LIGHT,
    DARK;

    /**
     * These codes (0, 1, 2) are what valueOf(Int) matches against, so changing one changes how
     * earlier codes are read back.
     */
    fun toInt(): Int {
        return when(this){
            SYSTEM -> 0
            LIGHT -> 1
            DARK -> 2
        }
    }

    fun toNUIUserInterfaceStyle(): NUIUserInterfaceStyle{
        return when(this){
            SYSTEM -> NUIUserInterfaceStyle.SYSTEM
            LIGHT -> NUIUserInterfaceStyle.LIGHT
            DARK -> NUIUserInterfaceStyle.DARK
        }
    }

    companion object Convert {
        /** The style of a code from toInt; any other code reads as LIGHT. */
        @JvmStatic
        fun valueOf(value: Int): NPUserInterfaceStyle = values().firstOrNull { it.toInt() == value } ?: LIGHT

        @JvmStatic
        fun valueOf(nuiUIStyle: NUIUserInterfaceStyle): NPUserInterfaceStyle {
            return when (nuiUIStyle) {
                NUIUserInterfaceStyle.SYSTEM -> NPUserInterfaceStyle.SYSTEM
                NUIUserInterfaceStyle.LIGHT -> NPUserInterfaceStyle.LIGHT
                NUIUserInterfaceStyle.DARK -> NPUserInterfaceStyle.DARK
            }
        }
    }
}
