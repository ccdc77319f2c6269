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

    var timeFormatter: DateTimeFormatter = timeFormatter(Locale.getDefault())
        private set

    /** Rebuilds the formatters for the current Localization language. */
    @JvmStatic
    fun resetFormattersLocale() {
        val locale = LocalizationUtils.getLocale(Localization.getLanguageCode())
        dateFormatter = dateFormatter(locale)
        timeFormatter = timeFormatter(locale)
    }

    private fun dateFormatter(locale: Locale) = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale)

    private fun timeFormatter(locale: Locale) = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(locale)
}
