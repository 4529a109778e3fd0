/*
 * Resolves strings to fixed locale and country entries. It tries an exact case-insensitive match
 * first, then, for locales, the language part alone, then a fallback entry.
 */
package com.callalin.core_ktx.localization

import java.util.Locale

/**
 * The locales and countries the SDK serves. Codes are "language_COUNTRY" for locales ("ko_KR") and
 * ISO 3166 alpha-2 for countries ("KR").
 */
object NXPLocale {
    enum class LOCALE(private val code: String) {
        KO_KR("ko_KR"),
        EN_US("en_US"),
        JA_JP("ja_JP"),
        /**
         * ZH_CN is declared before ZH_TW, so a language-only match such as "zh" or "zh_HK"
         * resolves to ZH_CN; reordering the entries changes that result.
         */
        ZH_CN("zh_CN"),
        ZH_TW("zh_TW");

        fun getLocaleCode(): String = code

        /**
         * Splits on "_" and reads index 1, so every code must contain an underscore; "zh_TW" gives
         * Locale("zh", "TW").
         */
        fun toStandardLocale(): Locale = code.split("_").let { Locale(it[0], it[1]) }
    }

    enum class COUNTRY(private val code: String) {
        /**
         * UNKNOWN is excluded from matching, so even an empty code reaches UNKNOWN only through
         * the fallback.
         */
        UNKNOWN(""),
        KR("KR"),
        US("US"),
        JP("JP"),
        CN("CN"),
        TW("TW");

        fun getCountryCode(): String = code
    }

    /**
     * The locale of a code such as "ko_KR" or "ko"; a code matching none by its language gives
     * EN_US.
     */
    @JvmStatic
    fun getLocaleCode(code: String): LOCALE =
        LOCALE.values().firstOrNull { it.getLocaleCode().equals(code, ignoreCase = true) }
            ?: LOCALE.values().firstOrNull { it.getLocaleCode().substringBefore('_') == code.substringBefore('_').lowercase() }
            ?: LOCALE.EN_US

    /** The country of a code such as "KR"; any other code gives UNKNOWN. */
    @JvmStatic
    fun getCountryCode(code: String): COUNTRY =
        COUNTRY.values().firstOrNull { it != COUNTRY.UNKNOWN && it.getCountryCode().equals(code, ignoreCase = true) }
            ?: COUNTRY.UNKNOWN
}
