/*
 * Holds the parsed toyThemeType mode, the configuration's night bit and the usage flag.
 */
package com.callalin.platform.ui.util

internal data class ThemeType(
    val mode: ColorMode,
    val isSystemInDarkTheme: Boolean,
    val isTheme: Boolean
)
