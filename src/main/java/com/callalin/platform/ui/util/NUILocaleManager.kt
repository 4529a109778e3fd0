/*
 * Resolves the app's locale and country from NXToyCommonPreferenceController, falling back to the
 * device default locale when nothing is stored, and writes new choices back to the same
 * controller. Localized strings are fetched through NUILocalizedString with the stored locale
 * code, and localizedContext builds a Context whose configuration carries the chosen locale.
 * loadLocatedCountry reads the mobile country and network codes through NXPTelephonyUtil and
 * passes them to NXPService.getCountry, forwarding its error, country code and ping to the caller.
 */
package com.callalin.platform.ui.util

import android.content.Context
import android.content.res.Configuration
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.utils.NXPTelephonyUtil
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.core_ktx.service.NXPService
import java.util.Locale

class NUILocaleManager {
    companion object {

        @JvmStatic
        @JvmOverloads
        fun localizedContext(context: Context, locale: NXPLocale.LOCALE = getLocale()): Context {
            Configuration().apply {
                setLocale(locale.toStandardLocale())
            }.let {
                return context.createConfigurationContext(it)
            }
        }

        fun getString(context: Context, resId: Int): String {
            return getString(context, resId, getLocale().getLocaleCode())
        }

        fun getString(context: Context, resId: Int, locale: String): String {
            // Negative ids are clamped to 0 and, like 0 itself, return an empty string without
            // touching resources; for example -5 becomes 0 and yields "".
            val clampedResId = resId.coerceAtLeast(0)
            if(clampedResId == 0) {
                return ""
            }

            return NUILocalizedString.getText(context = context, locale = locale, resId = clampedResId)
        }

        /**
         * A null stored country and an empty one both fall back to the country of
         * Locale.getDefault(); any other stored code is mapped through NXPLocale.getCountryCode.
         */
        @JvmStatic
        fun getCountry(): NXPLocale.COUNTRY = NXToyCommonPreferenceController.getInstance().country?.run {
            if (isEmpty()) {
                NXPLocale.getCountryCode(Locale.getDefault().country)
            } else {
                NXPLocale.getCountryCode(this)
            }
        } ?: kotlin.run {
            NXPLocale.getCountryCode(Locale.getDefault().country)
        }

        /**
         * A null country is ignored, so the stored value stays as it was.
         */
        fun setCountry(country: NXPLocale.COUNTRY?) {
            country?.let {
                NXToyCommonPreferenceController.getInstance().setCountry(it.getCountryCode())
            }
        }

        @JvmStatic
        fun getLocale(): NXPLocale.LOCALE = NXToyCommonPreferenceController.getInstance().let {
            // Falls back to Locale.getDefault().toString(), such as "en_US", when the controller
            // has no preference store or no stored locale.
            if (it.preference == null || NXToyCommonPreferenceController.getInstance().locale.isNullOrEmpty()) {
                NXPLocale.getLocaleCode(Locale.getDefault().toString())
            } else {
                NXPLocale.getLocaleCode(NXToyCommonPreferenceController.getInstance().locale.orEmpty())
            }
        }

        /**
         * A null locale is ignored, so the stored locale code stays as it was.
         */
        fun setLocale(locale: NXPLocale.LOCALE?) {
            locale?.let {
                NXToyCommonPreferenceController.getInstance().setLocale(it.getLocaleCode())
            }
        }

        @JvmStatic
        fun loadLocatedCountry(context: Context, callback: ((error: NXPError, countryCode: String, ping: Int) -> Unit)?) {
            val mcc = NXPTelephonyUtil.getMcc(context)
            val mnc = NXPTelephonyUtil.getMnc(context)
            var nMnc = 0
            var nMcc = 0
            // The MNC is held in a local and stored only after the MCC parses, so a bad code never
            // leaves one value set and the other at 0; null codes become 0 without throwing.
            try {
                val parsedMnc = mnc?.toInt() ?: 0
                nMcc = mcc?.toInt() ?: 0
                nMnc = parsedMnc
            } catch (e: Exception) {
                // Unparsable codes leave both values at 0
            }
            NXPService.getCountry(nMnc, nMcc) { error, countryCode, ping ->
                callback?.invoke(error, countryCode, ping)
            }

        }

    }
}
