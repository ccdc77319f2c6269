/*
 * Robolectric tests of ChangeLocationInteractorImpl.changeLocation. A confirmed change clears the
 * database, the member choice, the registered user and the image cache. It then restarts
 * SplashScreen into the original app id, or the default when none is set. Declining, a server that
 * is down, an unreachable server, or a configuration that forbids the change must leave everything
 * in place. startWithData seeds a point, the has_chose_member flag and a user so each can be
 * checked afterwards. change runs the interactor and waits for the dialog it shows.
 */
package com.zalletra.changelocation

import android.content.Context
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import androidx.appcompat.app.AlertDialog
import com.j256.ormlite.dao.Dao
import com.zalletra.TestApp
import com.zalletra.app.SplashScreen
import com.zalletra.common.ImageCache
import com.zalletra.common.Registry
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestassistant.user.createUser
import com.zalletra.services.AppDatabaseHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Sync.MySightApi2
import java.io.File
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class ChangeLocationTest {

    private lateinit var splash: SplashScreen
    /**
     * This preferences file holds the has_chose_member flag that a confirmed change must remove.
     */
    private val registry get() = splash.getSharedPreferences("registry", Context.MODE_PRIVATE)
    private val users get() = GlobalContext.get().get<UserRepositoryInterface>()
    /**
     * A getter, so each use goes through getHelper's current helper.
     */
    private val db get() = AppDatabaseHelper.getHelper()
    private val points get() = db.getDao<Dao<Point, Long>, Point>(Point::class.java)

    /** App 781 with a place, a member choice and a registered user. */
    private fun startWithData() {
        splash = TestApp.start()
        // Gives the Point table one row, so clearing shows up as a count of zero.
        points.create(Point().apply { id = 1 })
        registry.edit().putBoolean("has_chose_member", true).commit()
        users.register(createUser("Ana", "ana@example.com", "+351910000000")).blockingGet()
    }

    /** Runs changeLocation and answers the texts of the dialog it shows. */
    private fun change(): List<String> {
        val before = ShadowDialog.getLatestDialog()
        // Errors are ignored here; each outcome is read from the dialog it shows.
        ChangeLocationInteractorImpl().changeLocation(splash, true).subscribe({}, {})
        // The dialog is compared by identity with the one shown before, so the wait ends only when
        // a new dialog appears.
        TestApp.idleUntil { ShadowDialog.getLatestDialog() !== before }
        return TestApp.texts(ShadowDialog.getLatestDialog().window!!.decorView)
    }

    private val dialog get() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun yesClearsTheDataAndRestartsIntoTheOriginalApp() {
        startWithData()
        // Set after start, so only the change itself uses this id.
        Registry.originalAppId = 782
        assertTrue(change().containsAll(listOf("Change location", "Do you want to switch to another location?", "Change", "No")))
        // Every io scheduler handed out while this is set is a TestScheduler that is never
        // advanced, so io work never runs. The clearing asserted below must therefore happen
        // without it, before the restart.
        RxJavaPlugins.setIoSchedulerHandler { TestScheduler() } // background work waits
        try {
            dialog.getButton(BUTTON_POSITIVE).performClick()
            TestApp.idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        } finally { RxJavaPlugins.setIoSchedulerHandler(null) }
        assertEquals(0L, points.countOf()) // cleared before the restart
        assertEquals(SplashScreen::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // The registry and the sync API must both now hold 782.
        assertEquals(listOf(782, 782), listOf(Registry.getAppId(), MySightApi2.Get().getAppId()))
        assertEquals(0L, db.configurationDao.countOf())
        assertFalse(registry.contains("has_chose_member") || users.hasRegisteredUser)
    }

    @Test
    fun noServerDownAndUnreachableChangeNothing() {
        startWithData()
        change()
        dialog.getButton(BUTTON_NEGATIVE).performClick()
        val server = TestApp.server
        // With the server down, the status check fails, and the service-not-available dialog is
        // expected.
        server.serverUp = false
        try { assertTrue("Service not available" in change()) } finally { server.serverUp = true }
        // Records whether anything listens on 443, so the HTTPS side can be restarted after the
        // stop.
        val https = runCatching { Socket("127.0.0.1", 443).close() }.isSuccess
        // With the server stopped it cannot be reached, which the dialog is expected to show as no
        // internet connection.
        server.stop()
        try { assertTrue("No internet connection" in change()) } finally {
            server.start()
            if (https) server.startHttps(File("target/standin.p12"), "changeit")
        }
        TestApp.idleUntil { true }
        assertNull(shadowOf(splash).nextStartedActivity)
        // Nothing was cleared, so one point and one stored configuration remain.
        assertEquals(listOf(1L, 1L), listOf(points.countOf(), db.configurationDao.countOf()))
        assertTrue(registry.contains("has_chose_member") && users.hasRegisteredUser)

        assertTrue(ChangeLocationInteractorImpl().isServiceUp(splash))
        server.conciergeAvailable = false
        // Turning conciergeAvailable off must make isServiceUp answer false; finally turns it back
        // on for later tests.
        try { assertFalse(ChangeLocationInteractorImpl().isServiceUp(splash)) } finally { server.conciergeAvailable = true }
    }

    @Test
    fun withoutAnOriginalAppYesSetsTheDefaultOneAndDeletesTheImages() {
        startWithData()
        // With no original app id set, a confirmed change is expected to return to the default
        // app, 781.
        Registry.setAppId(782)
        // A file in the image cache directory, used to check that the change deletes it.
        val image = File(ImageCache.dir(splash).apply { mkdirs() }, "a.png").apply { writeText("x") }
        change()
        dialog.getButton(BUTTON_POSITIVE).performClick()
        TestApp.idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(781, Registry.getAppId())
        assertFalse(image.exists())
    }

    @Test
    fun aConfigurationThatForbidsTheChangeChangesNothing() {
        // The test expects app 782's configuration to forbid the change: no new dialog, no
        // restart, and the Completable just completes.
        splash = TestApp.start(782)
        val before = ShadowDialog.getLatestDialog()
        val done = ChangeLocationInteractorImpl().changeLocation(splash, true).test()
        TestApp.idleUntil { done.completions() == 1L }
        assertSame(before, ShadowDialog.getLatestDialog())
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals(782, Registry.getAppId())
    }
}
