/*
 * It has only two values, with no day-night choice, unlike ColorMode.
 */
package com.callalin.platform.ui.util

/** The colour system a screen is drawn in. */
enum class NUIColorSystem {
    LIGHT,
    DARK
}
