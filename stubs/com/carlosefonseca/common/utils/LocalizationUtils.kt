// Stand-in for the carlosefonseca common utility library: language codes and locales.
package com.carlosefonseca.common.utils

import java.util.Locale

object LocalizationUtils {

    /** Locale of a language code such as "pt" or "pt-BR". */
    @JvmStatic
    fun getLocale(code: String): Locale = Locale.forLanguageTag(code)

    data class Lang(val code: String, val name: String = code) {
        companion object {
            /** The lang of [locale]'s language, else of [fallback]'s, else null. */
            @JvmStatic
            fun getBest(langs: List<Lang>, locale: Locale, fallback: Locale): Lang? =
                langs.firstOrNull { LocalizationUtils.getLocale(it.code).language == locale.language }
                    ?: langs.firstOrNull { LocalizationUtils.getLocale(it.code).language == fallback.language }
        }
    }
}
