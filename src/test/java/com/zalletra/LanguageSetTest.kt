/*
 * Robolectric tests of LanguageSet against the test server. Choosing a language must change the
 * translations, the current-language stream and the date formatter, then reach both the stored
 * system language and the push token on the server. The second test checks how a requested code is
 * matched to the configured languages. It also checks that no token update reaches the server once
 * the stored token is removed.
 */
package com.zalletra

import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.guestassistant.notifications.PushTokenRepository
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import com.zalletra.settings.SettingsAdapter
import com.zalletra.util.TimeUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LanguageSetTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Reads the language the server holds for the token with this server id; throws if the id is
     * null or has no record.
     */
    private fun langOnServer(id: String?) = TestApp.server.tokens.getValue(id!!.toLong())["selectedLanguageCode"].asString

    @Test
    fun switchingLanguageTranslatesAndUpdatesTheStoredToken() {
        val token = TestApp.startWithUserToken()
        // The assertions below expect this choice to be pt.
        LanguageSet(app).setNewLanguage(1)
        assertEquals("Sim", t("Label_wdaa_yes"))
        assertEquals("pt", AppObservables.currentLanguage.value!!.code)
        assertEquals("pt", TimeUtils.dateFormatter.locale.language)
        // The preference write and the server update both happen in the background, so the test
        // polls until both show pt.
        TestApp.idleUntil { SettingsAdapter.getSystemLang(app) == "pt" && langOnServer(token.serverId) == "pt" }
    }

    @Test
    fun codesFallBackAndNothingIsSentWithoutAStoredToken() {
        val token = TestApp.startWithUserToken()
        GlobalContext.get().get<PushTokenRepository>().box.removeAll()
        val seen = AppObservables.currentLanguage.test()
        val languages = LanguageSet(app)
        languages.setNewLanguage("pt-BR") // best match
        languages.setNewLanguage("pt") // the same: nothing
        languages.setNewLanguage("de") // unknown: English
        // This configuration lists only pt and fr, so a request for de has no English to fall back
        // to.
        ConfigurationManager.set(Configuration(781, """{"langs": [{"code": "pt"}, {"code": "fr"}]}"""))
        LanguageSet(app).setNewLanguage("de") // no English: the first
        // There are five calls but four values, because the repeated pt emits nothing.
        assertEquals(listOf("en", "pt", "en", "pt"), seen.values().map { it.code })
        // Gives any background send time to happen; the server must still hold en, the language
        // the token was registered with.
        Thread.sleep(500)
        assertEquals("en", langOnServer(token.serverId))
    }
}
