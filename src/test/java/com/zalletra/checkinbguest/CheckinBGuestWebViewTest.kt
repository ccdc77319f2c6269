/*
 * Drives the online check-in activity under Robolectric after the app's start, then checks what it
 * loads, how its nav bar and back control behave and how the page's file input is answered. open
 * republishes the loaded entity settings with the dynamic-links flag before building the activity,
 * so the activity sees that flag at setup. choose plays the WebView calling the chooser callback
 * and collects what the activity later hands back. answer plays the system's reply to the
 * permission request the activity starts. A file-input case therefore calls choose, then answer,
 * then inspects the next activity started for result, and each case reuses the same activity.
 */
package com.zalletra.checkinbguest

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebView
import com.zalletra.R
import com.zalletra.TestApp
import com.zalletra.app.AppConfig
import com.zalletra.app.EntityConfig
import com.zalletra.app.EntitySettings
import com.zalletra.app.NavBar
import com.zalletra.checkinbguest.Popups.ConfirmCheckinBGuestPopup
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** The online check-in page, started with the reservation's extras after the app's start. */
@RunWith(RobolectricTestRunner::class)
class CheckinBGuestWebViewTest {

    /**
     * Passed as the RESERVATION_OBJECT extra; the back-control test expects the confirmation popup
     * to get exactly this string.
     */
    private val json = """{"reservation":{"number":"R-1001","name":"Ana","lastName":"Silva"}}"""
    /**
     * URL expected without dynamic links and after a failed link lookup; its last segment is the
     * reservation number given in the extras.
     */
    private val form = "https://checkin.example.com/aurora/form/R-1001"

    /**
     * Republishes the loaded entity status with only the dynamic-links flag changed, then builds
     * and sets up the activity. before runs after the intent is built but before setup, so a test
     * can change the servers the activity will reach.
     */
    private fun open(dynamicLinks: Boolean = false, before: () -> Unit = {}): CheckinBGuestWebView {
        TestApp.start()
        TestApp.https
        // Fails here if no configuration has loaded after the start.
        val loaded = EntityConfig.blockingGet!!
        EntityConfig.publish(EntityConfig.Status.Loaded(loaded.appId, loaded.config, loaded.entity,
            EntitySettings(appConfig = AppConfig(hasDynamicLinksForCheckInOnline = dynamicLinks))))
        val intent = Intent(RuntimeEnvironment.getApplication(), CheckinBGuestWebView::class.java)
            .putExtra("TENANT_ID", "tenant-aurora").putExtra("RESERVATION_NUMBER", "R-1001").putExtra("LAST_NAME", "Silva")
            .putExtra("CHECKIN_DATE", "2024-06-10").putExtra("SALT", "s4lt").putExtra("RESERVATION_OBJECT", json)
        before()
        return Robolectric.buildActivity(CheckinBGuestWebView::class.java, intent).setup().get()
    }

    /**
     * Waits until the shadow WebView reports a loaded URL, because in the dynamic-link case the
     * load follows a link lookup and can come after setup returns.
     */
    private fun loadedUrl(activity: Activity): String {
        val webView = shadowOf(activity.findViewById<WebView>(R.id.webview))
        TestApp.idleUntil { webView.lastLoadedUrl != null }
        return webView.lastLoadedUrl
    }

    /** Asks for a file as the page's file input does; returns what the page is answered. */
    private fun choose(activity: Activity): MutableList<Array<Uri>?> {
        // Each call of the page's callback adds one entry, and a null entry means the page was
        // told nothing was picked. The list is returned before the activity answers, so it fills
        // in later.
        val answers = mutableListOf<Array<Uri>?>()
        // Minimal chooser parameters: open mode for images, capture off, and an empty intent from
        // createIntent.
        val params = object : FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        val webView = activity.findViewById<WebView>(R.id.webview)
        // Calls the activity's WebChromeClient directly, as WebView does when the page's file
        // input asks for a file.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, { answers += it }, params)
        return answers
    }

    /** Answers the page's pending permission request ([asked]: camera only from Q on) as the system does. */
    private fun answer(activity: Activity, names: Array<String>, vararg results: Int, asked: Array<String> = arrayOf(CAMERA)) {
        // The pending request is the permission intent the activity started; its asked names are
        // checked before the reply is built.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertArrayEquals(asked, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
        // names and results pair by position, e.g. CAMERA with PERMISSION_GRANTED.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
    }

    @Test
    fun showsTheFormUnderTheNavBarAndBackOpensTheConfirmation() {
        val activity = open()
        assertEquals(form, loadedUrl(activity))
        val navBar = activity.findViewById<NavBar>(R.id.nav_bar)
        assertEquals(listOf("‹", "Online check-in"), TestApp.texts(navBar))
        val webView = activity.findViewById<WebView>(R.id.webview)
        // Robolectric's WebView runs no page, so the finish callback is called by hand to check
        // that the progress bar is hidden.
        shadowOf(webView).webViewClient.onPageFinished(webView, form)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)

        // The first nav-bar child is the back control, shown as the first text above.
        navBar.getChildAt(0).performClick()
        val popup = shadowOf(activity).nextStartedActivity
        assertEquals(ConfirmCheckinBGuestPopup::class.java.name, popup.component!!.className)
        assertEquals(json, popup.getStringExtra("RESERVATION_OBJECT"))
    }

    @Test
    fun withDynamicLinksOnLoadsTheLinkOrTheFormWhenTheLinkFails() {
        assertEquals("https://links.example.com/checkin/aurora/R-1001", loadedUrl(open(dynamicLinks = true)))
        val server = TestApp.server
        // Both servers are restarted in finally so that later tests find the plain and HTTPS
        // servers up again.
        try {
            // The app's server down, the B-Guest hosts up.
            assertEquals(form, loadedUrl(open(dynamicLinks = true) { server.stop(); server.startHttps(File("target/standin.p12"), "changeit") }))
        } finally {
            server.stop()
            server.start()
            server.startHttps(File("target/standin.p12"), "changeit")
        }
    }

    /**
     * Runs five cases on one activity: a picked image, a cancelled chooser, denied storage, a
     * pre-Q camera app, and no app for the chooser.
     */
    @Test
    fun theFileInputAsksPermissionThenOffersTheChooserAndAnswersThePage() {
        val activity = open()
        val shadow = shadowOf(activity)
        // The file request first starts a permission request, not the chooser.
        val picked = choose(activity)
        answer(activity, arrayOf(CAMERA), PERMISSION_GRANTED)
        // Expects a chooser that wraps a GET_CONTENT intent and offers an image-capture intent as
        // its first initial option.
        val chooser = shadow.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        assertEquals("android.media.action.IMAGE_CAPTURE", (chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent).action)

        val image = Uri.parse("content://media/external/images/1")
        // The page is expected to receive a file whose text equals these bytes, so the picked
        // content URI is copied to a local file before the answer.
        shadowOf(activity.contentResolver).registerInputStream(image, "jpeg bytes".byteInputStream())
        shadow.receiveResult(chooser, Activity.RESULT_OK, Intent().setData(image))
        assertEquals("jpeg bytes", File(picked.single()!!.single().path!!).readText())

        val cancelled = choose(activity)
        answer(activity, arrayOf(CAMERA), PERMISSION_GRANTED)
        // A cancelled chooser must answer the page exactly once, with null.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(null), cancelled)

        val denied = choose(activity)
        // The reply marks storage denied next to a granted camera; the page must get a single null
        // and the user a toast.
        answer(activity, arrayOf(CAMERA, "android.permission.WRITE_EXTERNAL_STORAGE"), PERMISSION_GRANTED, PERMISSION_DENIED)
        assertEquals(listOf(null), denied)
        assertEquals("Storage permission required to proceed with file input.", ShadowToast.getTextOfLatestToast())

        // Before Q, with a camera app: the camera writes through the FileProvider too.
        val camera = ComponentName("com.example.camera", "Camera")
        // Gives intent resolution an activity that takes ACTION_IMAGE_CAPTURE with the default
        // category.
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(camera)
            addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        // SDK 28 holds only while the request is made, since that is where the asked permissions
        // are chosen; finally sets it back to 35 before the chooser is inspected.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        try {
            choose(activity)
            val both = arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE)
            answer(activity, both, PERMISSION_GRANTED, PERMISSION_GRANTED, asked = both)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        // EXTRA_OUTPUT of the capture option must use the content scheme.
        val capture = shadow.nextStartedActivityForResult.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!![0] as Intent
        assertEquals("content", capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.scheme)

        val unstarted = choose(activity)
        shadowOf(activity.application).checkActivities(true) // no app takes the chooser
        answer(activity, arrayOf(CAMERA), PERMISSION_GRANTED)
        // Even when no app can take the chooser, the page still gets one null.
        assertEquals(listOf(null), unstarted)
    }
}
