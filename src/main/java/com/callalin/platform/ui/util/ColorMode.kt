/*
 * Unlike NUIColorSystem, this enum has a third value, DAY_NIGHT.
 */
package com.callalin.platform.ui.util

/** The mode part of the toyThemeType theme attribute. */
enum class ColorMode {
    LIGHT,
    DARK,
    DAY_NIGHT
}
