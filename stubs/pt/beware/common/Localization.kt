// Stand-in for the pt.beware core library: the app's languages and translated texts.
package pt.beware.common

import com.carlosefonseca.common.utils.LocalizationUtils.Lang
import java.util.Locale

object Localization {

    private var langs: List<Lang> = emptyList()
    private var translationsByCode: Map<String, Map<String, String>> = emptyMap()
    private var current: Lang? = null

    /** [translations] maps a language code to that language's texts by key. */
    @JvmStatic
    fun setup(langs: List<Lang>, translations: Map<String, Map<String, String>>, code: String?) {
        this.langs = langs
        translationsByCode = translations
        current = choose(code)
    }

    /** The lang of [code]; else the best one for the phone's locale, else English, else the first. */
    private fun choose(code: String?): Lang =
        langs.firstOrNull { it.code == code }
            ?: Lang.getBest(langs, Locale.getDefault(), Locale.ENGLISH)
            ?: langs.first()

    @JvmStatic
    fun getCurrentLang(): Lang = current!!

    @JvmStatic
    fun getLanguageCode(): String = getCurrentLang().code

    @JvmStatic
    fun getCurrentLanguage(): String = getLanguageCode()

    @JvmStatic
    fun setLanguage(code: String) {
        current = choose(code)
    }

    /** The current language's texts by key. */
    @JvmStatic
    fun translations(): Map<String, String> = current?.let { translationsByCode[it.code] }.orEmpty()

    /** The text of [key] in the current language, else the key itself. */
    @JvmStatic
    fun t(key: String): String = translations()[key] ?: key

    @JvmStatic
    fun tOtherLangs(key: String): String = tOtherLangs(key, key)

    /** The text of [key] in the current language, else in any other language, else [default]. */
    @JvmStatic
    fun tOtherLangs(key: String, default: String): String =
        translations()[key]
            ?: translationsByCode.values.firstNotNullOfOrNull { it[key] }
            ?: default

    /** The text of [value] when it is not blank, else the text of [key]. */
    @JvmStatic
    fun ttf(value: String?, key: String): String = if (value.isNullOrBlank()) t(key) else t(value)
}
