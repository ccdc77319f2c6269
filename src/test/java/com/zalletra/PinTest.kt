/*
 * Robolectric tests of the PIN dialog that switches the loaded app. A known PIN or an app id
 * restarts SplashScreen with delete_data set and loads the matching app. Empty, non-numeric or
 * unknown input leaves the app id and stored configuration untouched. enter fills the dialog's
 * first child EditText and presses one of its buttons. restarted waits for the next started
 * activity, builds it and reads what it shows.
 */
package com.zalletra

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_NEUTRAL
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import com.zalletra.app.SplashScreen
import com.zalletra.common.Registry
import com.zalletra.services.ConfigurationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PinTest {

    /**
     * Every call opens a new dialog and then acts on the latest one, so calls do not reuse an old
     * dialog.
     */
    private fun enter(activity: Activity, text: String, button: Int) {
        Pin.showPinDialog(activity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Enter Pin", shadowOf(dialog).title)
        ((shadowOf(dialog).view as ViewGroup).getChildAt(0) as EditText).setText(text)
        dialog.getButton(button).performClick()
    }

    /** The restarted SplashScreen's first text: the name of the app it loaded. */
    private fun restarted(from: Activity): String {
        // The restart is started only after background work, so the looper is polled until an
        // activity is queued.
        TestApp.idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertTrue(intent.getBooleanExtra("delete_data", false))
        // Robolectric does not launch the queued intent, so the splash is built from it here.
        val splash = Robolectric.buildActivity(SplashScreen::class.java, intent).setup().get()
        TestApp.idleUntil { splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is ScrollView }
        return TestApp.texts(splash.findViewById(android.R.id.content))[0]
    }

    @Test
    fun pinRestartsIntoItsApp() {
        val splash = TestApp.start()
        enter(splash, "1234", BUTTON_POSITIVE)
        assertEquals("Casa do Rio", restarted(splash))
        assertEquals(782, Registry.getAppId())
    }

    @Test
    fun defaultAndAppIdButtonsSwitchInvalidInputChangesNothing() {
        val splash = TestApp.start(782)
        for (text in listOf("", "12a", "9999")) enter(splash, text, BUTTON_POSITIVE)
        // Sleeps and then idles once, so a late answer to any of the three inputs would have had
        // time to queue an activity.
        Thread.sleep(500)
        TestApp.idleUntil { true }
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals(782, Registry.getAppId())
        assertNotNull(ConfigurationManager.getConfiguration())

        // The test expects the neutral button to ignore the text and return to the default app,
        // and the negative one to use the text as an app id.
        enter(splash, "", BUTTON_NEUTRAL)
        assertEquals("Hotel Aurora", restarted(splash))
        enter(splash, "782", BUTTON_NEGATIVE)
        assertEquals("Casa do Rio", restarted(splash))
    }
}
