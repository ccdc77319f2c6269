/*
 * Switches the app's display language among the configured languages and pushes the change to
 * localization, the device setting, the language observable, the time formatters and the
 * push-token record. Callers may pick by list position, by Lang or by language code, and each path
 * ends in setNewLanguage(Lang). That method does nothing when the code is already active.
 * resetLanguage prefers English when it is configured and otherwise falls back to the first
 * language.
 */
package com.zalletra

import android.content.Context
import com.carlosefonseca.common.utils.LocalizationUtils
import com.carlosefonseca.common.utils.LocalizationUtils.Lang
import com.zalletra.app.AppObservables
import com.zalletra.guestassistant.notifications.PushTokenRepository
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import com.zalletra.settings.SettingsAdapter
import com.zalletra.util.TimeUtils
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import pt.beware.common.Localization
import java.util.Locale.ENGLISH

class LanguageSet(val context: Context, configuration: Configuration = ConfigurationManager.getConfiguration()!!) : KoinComponent {

    val langs = configuration.langs
    private val repo: PushTokenRepository by inject()
    /**
     * Computed once at construction and not refreshed by setNewLanguage; it is -1 when the current
     * language is not in langs.
     */
    val indexOfCurrentLang = langs.indexOf(Localization.getCurrentLang())

    /**
     * Position must lie within langs, or the lookup throws.
     */
    fun setNewLanguage(position: Int): Lang = setNewLanguage(langs[position])

    fun setNewLanguage(lang: Lang): Lang {

        val langCode = lang.code

        // Returning here also skips the observable, formatter and token updates.
        if (Localization.getLanguageCode() == langCode) {
            return lang  // Already set!
        }

        Localization.setLanguage(langCode)

        SettingsAdapter.setSystemLangInBackgroundIfGuestPhone(context, langCode)

        AppObservables.getCurrentLanguage().onNext(lang)

        TimeUtils.resetFormattersLocale()

        updateToken(lang.code)

        return lang
    }

    fun updateToken(lang: String) {
        // Without a stored token nothing is sent; the response and any error are ignored by the
        // empty subscriber.
        val token = repo.getToken() ?: return
        repo.apiv2.updateToken(token.serverId.toString(), token.token, token.userId, token.appId, token.entityId, lang)
            .subscribe { _, _ -> }
    }

    fun setNewLanguage(code: String) {
        // Reads a fresh configuration rather than the constructor's one; when getBest yields null,
        // the first configured language is used.
        setNewLanguage(Lang.getBest(ConfigurationManager.getConfiguration()!!.langs, LocalizationUtils.getLocale(code), ENGLISH) ?: langs[0])
    }

    fun resetLanguage() {
        with(ENGLISH.language) {
            // Case-insensitive match of "en" against the codes, so a configured "EN" counts. This
            // calls the String overload, which resolves the code through getBest.
            if (langs.any { it.code.equals(this, true) }) {
                setNewLanguage(this)
            } else {
                // Throws if langs is empty.
                setNewLanguage(langs[0])
            }
        }
    }

}
