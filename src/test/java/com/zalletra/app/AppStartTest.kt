/*
 * Robolectric tests of the app's start: the default app's menu and consent dialog, another stored
 * app id's menu, and the error text for an app id the server rejects. The first test also checks
 * the services started at launch. It prints the screen's texts and draws the activity, with the
 * dialog centred over it, into target/start.png.
 */
package com.zalletra.app

import android.graphics.Bitmap
import androidx.appcompat.app.AlertDialog
import com.zalletra.R
import com.zalletra.TestApp
import com.zalletra.common.Registry
import com.zalletra.flutterModule.FlutterIntegration
import com.zalletra.flutterModule.FlutterIntegrationInterface
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import push.PushService
import java.io.File

/**
 * The app's start (BaseApp, then the launcher) against the stand-in server. It is also the
 * README's start command: it prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startShowsTheStoredAppsMenuAndTheConsentDialog() {
        // With no app id given, start loads the default app, which the EntityConfig check below
        // shows is 781.
        val splash = TestApp.start()

        val screen = TestApp.texts(splash.findViewById(android.R.id.content))
        // texts walks the visible views depth-first, so this list is in screen order: the app's
        // name first, then the menu entries.
        assertEquals(listOf("Hotel Aurora", "Hotel website", "Events", "Places", "Routes", "Restaurant", "Hotel map", "Weather", "Room service"), screen)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val consent = dialog.findViewById<android.widget.TextView>(R.id.text_view)!!.text.toString()

        // The parts the start sets going: the Koin graph, the push token feed, the bridge.
        assertTrue(GlobalContext.get().get<FlutterIntegrationInterface>() is FlutterIntegration)
        // The first token from PushService must already be published to the app-wide subject.
        assertEquals(PushService.tokens(splash).blockingFirst(), AppObservables.fcmTokenSubject.value)
        // Still active means the token updater is still listening.
        assertFalse(PushTokenUpdater.disposable.isDisposed)
        assertEquals(781L, EntityConfig.blockingGet!!.appId)
        assertTrue(FlutterEngineCache.getInstance().get("flutter_engine") != null)

        println("Screen: $screen\nDialog: $consent")
        val view = splash.window.decorView
        // coerceAtLeast(1) keeps createBitmap from throwing when the window has no laid-out size.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        view.draw(canvas)
        val dialogView = dialog.window!!.decorView
        // Centres the dialog on the window: a 1080-wide window and a 900-wide dialog give an
        // offset of (1080 - 900) / 2 = 90 px from the left.
        canvas.translate((view.width - dialogView.width) / 2f, (view.height - dialogView.height) / 2f)
        dialogView.draw(canvas)
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun anotherStoredAppIdShowsThatAppsMenu() {
        val splash = TestApp.start(782)
        assertEquals(listOf("Casa do Rio", "Places", "Events", "Guesthouse website"), TestApp.texts(splash.findViewById(android.R.id.content)))
    }

    @Test
    fun anAppTheServerDoesNotKnowShowsTheErrorInsteadOfABlankScreen() {
        TestApp.server
        Registry.setAppId(999)
        // Built directly rather than through TestApp.start, whose wait is for the menu's
        // ScrollView.
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // Polls until the only visible text is the 404 error message.
        TestApp.idleUntil { TestApp.texts(splash.findViewById(android.R.id.content)) == listOf("Could not load app 999: HTTP 404 Not Found") }
    }
}
