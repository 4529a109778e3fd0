/*
 * Reads the theme type from the current theme's toyThemeType attribute, a mode and a usage joined
 * by a dash. It uses that type to decide whether the light or dark style may change, which style
 * is active and which color system to report. Night mode is applied through UiModeManager on
 * Android 12 and later and through AppCompatDelegate before that, and each applied style is saved
 * in NXToyCommonPreferenceController. At start-up the saved style is reused when the
 * changed-by-API flag is set, which setCurrentNUIUserInterfaceStyle does, and otherwise the
 * UserInterfaceStyle manifest meta-data decides. The remaining functions add a theme=dark query
 * parameter for the dark color system and resolve theme attributes.
 */
@file:JvmName("NUIThemeUtils")

package com.callalin.platform.ui.util

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.appcompat.app.AppCompatDelegate
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.R

fun initNUIUserInterfaceStyle(context: Context) {
    // Only DAY_NIGHT themes on API 23 and later are changed; fixed light or dark themes return
    // early, and a theme without toyThemeType throws from getThemeType.
    if (!context.isThemeChangeable()) return
    val uiStyle = kotlin.run {
        if (NXToyCommonPreferenceController.getInstance().isUserInterfaceStyleChangedByAPI) {
            getCurrentNUIUserInterfaceStyle(context)
        } else {
            // A missing or unreadable meta-data value is logged and -1 is passed to
            // NUIUserInterfaceStyle.valueOf instead.
            NUIUserInterfaceStyle.valueOf(
                context.readUIStyleMetaData()
                    .onFailure {
                        ToyLog.dd("[Theme] Meta Data Read Failed: ${it.message}")
                    }.getOrDefault(-1)
            )
        }
    }
    // Applying the style also saves it to preferences, so the resolved style is written back on
    // every start-up.
    context.setNightModeWithUIStyle(uiStyle)
}

@Suppress("DEPRECATION")
fun getCurrentNUIUserInterfaceStyle(context: Context): NUIUserInterfaceStyle {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return NUIUserInterfaceStyle.LIGHT
    return when (context.getThemeType().mode) {
        ColorMode.LIGHT -> NUIUserInterfaceStyle.LIGHT
        ColorMode.DARK -> NUIUserInterfaceStyle.DARK
        // DAY_NIGHT themes read the stored int: 0 gives SYSTEM, 1 LIGHT, 2 DARK, and any other
        // value falls back to LIGHT.
        ColorMode.DAY_NIGHT -> {
            when (NXToyCommonPreferenceController.getInstance().userInterfaceStyle) {
                0 -> NUIUserInterfaceStyle.SYSTEM
                1 -> NUIUserInterfaceStyle.LIGHT
                2 -> NUIUserInterfaceStyle.DARK
                else -> NUIUserInterfaceStyle.LIGHT
            }
        }
    }
}

fun setCurrentNUIUserInterfaceStyle(context: Context, uiStyle: NUIUserInterfaceStyle) {
    if (!context.isThemeChangeable()) return
    context.setNightModeWithUIStyle(uiStyle)
    // The flag is set after applying, so later initNUIUserInterfaceStyle calls prefer the stored
    // style over the manifest meta-data.
    NXToyCommonPreferenceController.getInstance().setUserInterfaceStyleChangedByAPI(true)
}

fun getCurrentColorSystem(context: Context): NUIColorSystem {
    return context.getThemeType().run {
        when (mode) {
            ColorMode.LIGHT -> NUIColorSystem.LIGHT
            ColorMode.DARK -> NUIColorSystem.DARK
            ColorMode.DAY_NIGHT -> {
                // For DAY_NIGHT the answer follows the night bit of the current resources
                // configuration, so SYSTEM in a night configuration reports DARK.
                if (isSystemInDarkTheme) { NUIColorSystem.DARK } else { NUIColorSystem.LIGHT }
            }
        }
    }
}

/**
 * base color system dose not chanage URI
 * @param colorSystem the current color system type
 * @return base color system dose not chanage URI
 */
fun Uri.toColorSystemUri(colorSystem: NUIColorSystem) : Uri {
    // LIGHT returns the receiver; DARK appends theme=dark, so "/page?a=1" becomes
    // "/page?a=1&theme=dark".
    var resultUri = this
    when(colorSystem) {
        NUIColorSystem.LIGHT -> Unit
        NUIColorSystem.DARK -> {
            resultUri = resultUri.buildUpon().appendQueryParameter("theme", "dark").build()
        }
    }
    return resultUri
}

/**
 * base color system dose not chanage URI
 * @param context the context to use
 * @return base color system dose not chanage URI
 */
fun Uri.toCurrentColorSystemUri(context: Context) : Uri {
    return this.toColorSystemUri(getCurrentColorSystem(context))
}

/**
 * base color system dose not chanage URL
 * @param colorSystem the current color system type
 * @return base color system dose not chanage URL
 */
fun String.toColorSystemUrl(colorSystem: NUIColorSystem) : String {
    var resultUrl = this
    when(colorSystem) {
        NUIColorSystem.LIGHT -> Unit
        NUIColorSystem.DARK -> {
            // Only DARK parses the string, so LIGHT returns the exact input even when it is not a
            // valid URI.
            resultUrl = Uri.parse(resultUrl).toColorSystemUri(colorSystem).toString()
        }
    }
    return resultUrl
}

/**
 * base color system dose not chanage URI
 * @param context the context to use
 * @return base color system dose not chanage URI
 */
fun String.toCurrentColorSystemUrl(context: Context) : String {
    return this.toColorSystemUrl(getCurrentColorSystem(context))
}

fun getAttributeData(context: Context, @AttrRes res: Int, typedValue: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
    // The boolean result of resolveAttribute is ignored; if the attribute is not found, the
    // typedValue keeps its earlier data, which is 0 for a fresh TypedValue.
    context.theme.resolveAttribute(res, typedValue, resolveRefs)
    return typedValue.data
}
@JvmOverloads
fun getAttributeResourceId(context: Context, @AttrRes res: Int, typedValue: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
    // resourceId is 0 when the attribute resolves to an inline value rather than a resource, and a
    // passed-in typedValue keeps its old id if resolution fails.
    context.theme.resolveAttribute(res, typedValue, resolveRefs)
    return typedValue.resourceId
}

private fun Context.isThemeChangeable(): Boolean = this.getThemeType().let { type ->
    type.mode == ColorMode.DAY_NIGHT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}

@Suppress("DEPRECATION")
private fun Context.setNightModeWithUIStyle(uiStyle: NUIUserInterfaceStyle) {
    // SYSTEM maps to MODE_NIGHT_AUTO on Android 12 and later but to MODE_NIGHT_FOLLOW_SYSTEM
    // before, where the setting is process-wide through AppCompatDelegate.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        (getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).setApplicationNightMode(
            when (uiStyle) {
                NUIUserInterfaceStyle.SYSTEM -> UiModeManager.MODE_NIGHT_AUTO
                NUIUserInterfaceStyle.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                NUIUserInterfaceStyle.DARK -> AppCompatDelegate.MODE_NIGHT_YES
            }
        )
    } else {
        AppCompatDelegate.setDefaultNightMode(
            when (uiStyle) {
                NUIUserInterfaceStyle.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                NUIUserInterfaceStyle.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                NUIUserInterfaceStyle.DARK -> AppCompatDelegate.MODE_NIGHT_YES
            }
        )
    }
    // The stored int is read back by the 0, 1, 2 switch in getCurrentNUIUserInterfaceStyle.
    NXToyCommonPreferenceController.getInstance().setUserInterfaceStyle(uiStyle.toInt())
    ToyLog.dd("[Theme] Set Night Mode With $uiStyle")
}

/**
 * runCatching turns every failure into a Result, including a failed package lookup or null
 * metaData; an absent key or a value of -1 becomes an exception whose message
 * initNUIUserInterfaceStyle logs.
 */
private fun Context.readUIStyleMetaData() = runCatching {
    val applicationInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
    } else {
        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
    }
    @Suppress("DEPRECATION")
    applicationInfo.metaData.getInt("UserInterfaceStyle", -1).takeIf { it != -1 }
        ?: throw Exception("MetaData is not found in AndroidManifest.xml.")
}

/**
 * Unrecognized mode strings fall back to LIGHT.
 */
private fun String.toColorMode(): ColorMode {
    return when (this) {
        "Light" -> ColorMode.LIGHT
        "Dark" -> ColorMode.DARK
        "DayNight" -> ColorMode.DAY_NIGHT
        else -> ColorMode.LIGHT
    }
}

private fun Context.getThemeType(): ThemeType {
    val value = TypedValue()
    val success = theme.resolveAttribute(R.attr.toyThemeType, value, true)
    if (!success) throw IllegalArgumentException("The resource on this component requires your app theme to be ToyTheme (or ToyResource applied).")
    // The string must contain a dash; for example "DayNight-Theme" gives DAY_NIGHT with isTheme
    // true, while a string without a dash throws during destructuring.
    val (modeValue, usage) = value.string.split("-")
    return ThemeType(
        mode = modeValue.toColorMode(),
        isSystemInDarkTheme = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES,
        isTheme = usage == "Theme"
    )
}
