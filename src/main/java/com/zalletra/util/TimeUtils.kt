package com.zalletra.util

import com.carlosefonseca.common.utils.LocalizationUtils
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import pt.beware.common.Localization
import java.util.Locale

/**
 * Date and time formatters in the app's current language.
 */
object TimeUtils {

    var dateFormatter: DateTimeFormatter = dateFormatter(Locale.getDefault())
        private set

    /** Rebuilds the formatters for the current Localization language. */
    @JvmStatic
    fun resetFormattersLocale() {
        val locale = LocalizationUtils.getLocale(Localization.getLanguageCode())
        dateFormatter = dateFormatter(locale)
    }

    private fun dateFormatter(locale: Locale) = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale)
}
