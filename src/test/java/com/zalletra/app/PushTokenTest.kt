/*
 * Robolectric tests of push token registration. After a user registers, the stored token must
 * match the server's record field by field. A new token must then update that same record rather
 * than add a second one. A token that arrives while the loaded app id or the config is zero must
 * leave both the stored token and the server untouched.
 */
package com.zalletra.app

import com.zalletra.TestApp
import com.zalletra.guestassistant.notifications.PushTokenRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import push.PushService

@RunWith(RobolectricTestRunner::class)
class PushTokenTest {

    private val repo get() = GlobalContext.get().get<PushTokenRepository>()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The server keys records by a numeric id, and serverId holds that id as a string; an unknown
     * id throws.
     */
    private fun onServer(id: String?) = TestApp.server.tokens.getValue(id!!.toLong())

    @Test
    fun tokenIsRegisteredThenUpdatedUnderTheServersId() {
        val stored = TestApp.startWithUserToken()
        assertEquals(AppObservables.fcmTokenSubject.value, stored.token)
        val fields = listOf("token", "mobileOS", "applicationId", "chatUserId", "selectedLanguageCode", "accommodationId")
        // Each field is compared as a string, so app id 781 is expected as "781".
        assertEquals(listOf(stored.token, "Android", "781", "${stored.userId}", "en", "42"), fields.map { onServer(stored.serverId)[it].asString })
        // Verbose API logging is off: the token requests are not logged.
        assertTrue(ShadowLog.getLogsForTag("DeviceApiClient").isEmpty())

        PushService.newToken(app, "token-2")
        // The update runs in the background, so the test polls for the new token.
        TestApp.idleUntil { repo.getToken()!!.token == "token-2" }
        assertEquals(stored.serverId, repo.getToken()!!.serverId)
        assertEquals("token-2", onServer(stored.serverId)["token"].asString)
        // Exactly one record for this user shows the update replaced the first record.
        assertEquals(1, TestApp.server.tokens.values.count { it["chatUserId"].toString() == "${stored.userId}" })
    }

    @Test
    fun tokensWithAppIdOrEntityIdZeroAreNotSent() {
        val stored = TestApp.startWithUserToken()
        val loaded = EntityConfig.blockingGet!!
        // The loaded state keeps app id 781 but carries AppInfo(0), the zero case in the test's
        // name.
        EntityConfig.publish(EntityConfig.Status.Loaded(781, AppInfo(0), loaded.entity, loaded.settings))
        PushService.newToken(app, "no-entity")
        EntityConfig.publish(EntityConfig.Status.Loaded(0, loaded.config, loaded.entity, loaded.settings))
        PushService.newToken(app, "no-app")
        // There is no completion to wait on for a send that must not happen, so the test sleeps
        // instead.
        Thread.sleep(500)
        assertEquals(stored, repo.getToken())
        assertEquals(stored.token, onServer(stored.serverId)["token"].asString)
    }
}
