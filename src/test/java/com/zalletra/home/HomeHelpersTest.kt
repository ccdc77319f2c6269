/*
 * Tests checkOpenGDPR from a started SplashScreen. On first run it is expected to show the
 * privacy-policy dialog, record policy analytics and store AgreedToGDPR in the app's default
 * shared preferences. It then asks for fine location and emits whether that was granted. With
 * consent already stored, only the permission is asked. answer replies through the shadow activity
 * and idles, so the Single can emit before the assertion.
 */
package com.zalletra.home

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zalletra.R
import com.zalletra.TestApp
import com.zalletra.app.SplashScreen
import com.zalletra.common.keys.StatisticConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeHelpersTest {

    /**
     * Store named after the package, where the consent flag is read and written.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().let { it.getSharedPreferences(it.packageName, Context.MODE_PRIVATE) }

    /** Answers the activity's pending permission request as the system does. */
    private fun answer(splash: SplashScreen, granted: Boolean) {
        val request = shadowOf(splash).nextStartedActivityForResult.intent
        val asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // Only fine location must be asked.
        assertEquals(listOf(ACCESS_FINE_LOCATION), asked.toList())
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
        // Lets queued main-thread work run so the permission result is delivered before the caller
        // asserts.
        TestApp.idleUntil { true }
    }

    @Test
    fun firstRunShowsThePolicyAndAcceptAsksForLocation() {
        val splash = TestApp.start(781)
        // Drops events from the start so the filter below sees only this flow's policy events.
        StatisticConstants.analytics.recorded.clear()
        val result = checkOpenGDPR(splash).test()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Privacy policy\nPlease read and accept our privacy policy to continue.", dialog.findViewById<TextView>(R.id.text_view)!!.text.toString())
        val web = dialog.findViewById<WebView>(R.id.policy_webview)!!
        assertEquals("https://www.example.com/aurora/privacy/en", shadowOf(web).lastLoadedUrl)
        val progress = dialog.findViewById<View>(R.id.policy_loading)!!
        // The page callbacks are called by hand to check that the loading indicator shows and then
        // hides.
        shadowOf(web).webViewClient.onPageStarted(web, web.url, null)
        assertEquals(View.VISIBLE, progress.visibility)
        shadowOf(web).webViewClient.onPageFinished(web, web.url)
        assertEquals(View.GONE, progress.visibility)
        val accept = dialog.findViewById<TextView>(R.id.button)!!
        assertEquals("Accept and continue", accept.text.toString())

        accept.performClick()
        TestApp.idleUntil { true }
        assertFalse(dialog.isShowing)
        assertTrue(prefs.getBoolean("AgreedToGDPR", false))
        assertEquals(listOf("event HOME/SHOW_POLICY", "event HOME/ACCEPT_POLICY"), StatisticConstants.analytics.recorded.filter { "POLICY" in it })
        // Accepting leads into the location request, and granting it makes the Single emit true.
        answer(splash, true)
        result.assertValue(true)
    }

    @Test
    fun withConsentOnlyThePermissionIsAskedAndAnswered() {
        // Committed synchronously before the start, so the start already sees consent.
        prefs.edit().putBoolean("AgreedToGDPR", true).commit()
        val splash = TestApp.start(781)
        // The start itself asks for location; that request is answered first so the next pending
        // one is checkOpenGDPR's.
        answer(splash, true)
        val result = checkOpenGDPR(splash).test()
        answer(splash, false)
        result.assertValue(false)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }
}
