/*
 * Shows an online check-in web form in a WebView and answers the page's file inputs with an image
 * from the camera or the gallery. onCreate reads reservation details from intent extras, then
 * loads either a dynamic link from ApiCheckinBGuest or the direct web form URL. A file input runs
 * in a fixed order: onShowFileChooser stores the WebView callback and asks for permissions,
 * onRequestPermissionsResult records them, proceedWithFileSelectionActivity makes a temp file and
 * starts a picker, and onActivityResult hands a Uri back. These steps share mFilePathCallback,
 * imageResultUri, imageResultPath and the two permission flags.
 */
package com.zalletra.checkinbguest

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import com.carlosefonseca.common.extensions.isVisible
import com.carlosefonseca.common.extensions.setGone
import com.carlosefonseca.common.extensions.subscribeErrors
import com.carlosefonseca.common.utils.CodeUtils
import com.carlosefonseca.common.utils.Log
import com.google.android.gms.common.util.PlatformVersion
import com.zalletra.StandardButtons
import com.zalletra.api.DynamicLinksDTO
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.app.NavBar
import com.zalletra.app.t
import com.zalletra.checkinbguest.Apis.ApiCheckinBGuest
import com.zalletra.checkinbguest.Popups.ConfirmCheckinBGuestPopup
import com.zalletra.setElevation

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CheckinBGuestWebView : AppCompatActivity() {

    companion object {
        /**
         * Used as the log tag and as the tag passed to subscribeErrors.
         */
        val TAG = CheckinBGuestWebView::class.java.simpleName
    }

    /* *********************************************************************************************
     * Attributes
     */

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Set from the first grant result; getComposedImageSelectionIntent offers the camera only when
     * this is true.
     */
    private var _hasCameraPermission: Boolean = false
    /**
     * Also true when only one grant result came back, because storage is not requested on Android
     * Q and later.
     */
    private var _hasStoragePermission: Boolean = false

    /**
     * File system path of the temporary image file; picked images are copied into it
     */
    private var imageResultPath: String? = null

    /**
     * This Uri is used by the camera activity as output for the captured image
     */
    private var imageResultUri: Uri? = null
    /**
     * Pending WebView file chooser callback; the later steps answer it with a one-element Uri
     * array, or with null when the pick is cancelled, denied or fails.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Runs on the main thread and is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * These lateinit fields are assigned only when the intent has extras; reading one that was
     * never assigned throws UninitializedPropertyAccessException.
     */
    lateinit var tenantId: String
    lateinit var reservationNumber: String
    lateinit var lastName: String
    /**
     * Nullable, but onCreate stores an empty string rather than null when the extra is missing.
     */
    var checkInDate: String? = null
    lateinit var salt: String
    lateinit var reservationJsonString: String

    /* *********************************************************************************************
     * Constants
     */

    val PERMISSION_REQUEST_CODE: Int = 32
    /**
     * One request code covers both camera and gallery results, and onActivityResult tells them
     * apart by whether the result Intent carries data.
     */
    val REQUEST_IMAGE_CAPTURE: Int = 42

    /* *********************************************************************************************
     * Overrides from super classes
     */

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the screen is reported again after returning from the camera or
        // gallery.
        CheckinBguestAnalytics.analytics.screen(this, "CHECKIN_BGUEST")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any missing key becomes an empty string and is sent on as-is to the URL builders.
        val extras = intent.extras
        if (extras != null) {
            tenantId = extras.getString("TENANT_ID") ?: ""
            reservationNumber = extras.getString("RESERVATION_NUMBER") ?: ""
            lastName = extras.getString("LAST_NAME") ?: ""
            checkInDate = extras.getString("CHECKIN_DATE") ?: ""
            salt = extras.getString("SALT") ?: ""
            reservationJsonString = extras.getString("RESERVATION_OBJECT") ?: ""
        }
        // The layout must be in place before setupTopBar and setupWebView call findViewById.
        setContentView(R.layout.checkin_bguest_activity)

        setupTopBar()
        setupWebView()
    }

    private fun setupWebView() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // Stays visible until onPageFinished hides it.
        progressBar.visibility = View.VISIBLE

        val mywebview = findViewById<WebView>(R.id.webview)

        with(mywebview.settings) {
            allowFileAccess = true
            allowContentAccess = true
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            // File and content access are allowed for the page, but file URLs may not read other
            // files or other origins.
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            useWideViewPort = true
            loadWithOverviewMode = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets an HTTPS page load HTTP resources; the setting only exists from Lollipop
                // on.
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
        }
        // Each navigation is loaded in this same WebView; returning true tells WebView the app
        // handled the link, so no other app is asked to open it.
        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                findViewById<WebView>(R.id.webview).loadUrl(url)
                return true
            }

            // Same behaviour for the overload that newer WebView versions call.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                findViewById<WebView>(R.id.webview).loadUrl(request.url.toString())
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Runs after each finished page; hiding an already hidden bar has no further
                // effect.
                findViewById<ProgressBar>(R.id.progressBar).setGone(true)
            }
        }

        findViewById<WebView>(R.id.webview).webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                mFilePathCallback = filePathCallback
                var permissions = listOf(
                    Manifest.permission.CAMERA
                )
                // Before Android Q, WRITE_EXTERNAL_STORAGE is added, so grantResults will have two
                // entries: camera first, then storage.
                if (!PlatformVersion.isAtLeastQ()) {
                    permissions += Manifest.permission.WRITE_EXTERNAL_STORAGE
                }
                ActivityCompat.requestPermissions(
                    this@CheckinBGuestWebView,
                    permissions.toTypedArray(),
                    PERMISSION_REQUEST_CODE
                )
                // Returning true tells WebView that the app owns mFilePathCallback and will answer
                // it later.
                return true
            }
        }

        // Use the dynamic link flow when the entity enables it,
        // otherwise load the web form URL directly

        val entityConfig = EntityConfig.blockingGet
        // A null config anywhere in the chain counts as disabled and takes the direct URL branch.
        if (entityConfig?.settings?.appConfig?.hasDynamicLinksForCheckInOnline == true) {
            // Success loads the returned link; on error the web form URL is loaded instead, so the
            // form appears even when the dynamic link call fails.
            disposables += ApiCheckinBGuest().getDynamicLink(EntityConfig.blockingGet?.entity?.id, reservationNumber, lastName, checkInDate)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { dynamicLink: DynamicLinksDTO ->
                    Log.i("CheckinOnline dynamic link getter -> ${dynamicLink.url}")
                    // Results are observed on the main thread, because WebView calls must run
                    // there.
                    findViewById<WebView>(R.id.webview).loadUrl(dynamicLink.url)
                }.doOnError { t ->
                    Log.e("CheckinOnline dynamic link getter error -> ${t.message}")
                    // Launched on the main scope so the fallback load runs on the UI thread.
                    scope.launch {
                        findViewById<WebView>(R.id.webview).loadUrl(
                            ApiCheckinBGuest().getWebFormUrl(EntityConfig.blockingGet?.entity?.id, reservationNumber, lastName)
                        )
                    }
                }.subscribeErrors(TAG, "Getting Dynamic Link Info")
        } else {
            scope.launch {
                findViewById<WebView>(R.id.webview).loadUrl(
                    ApiCheckinBGuest().getWebFormUrl(EntityConfig.blockingGet?.entity?.id, reservationNumber, lastName)
                )
            }
        }
    }

    /**
     * Runs getWebFormUrl on the IO dispatcher and hands the result back to the suspended caller.
     */
    suspend fun getWebFormUrlAsync(tenantId: Int?, reservationNumber: String, lastName: String): String {
        return withContext(Dispatchers.IO) {
            ApiCheckinBGuest().getWebFormUrl(tenantId, reservationNumber, lastName)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result means the permission request was interrupted, so the page's file
            // input is answered with null.
            if (grantResults.isEmpty()) {
                mFilePathCallback?.onReceiveValue(null)
                return
            }

            // Index 0 is CAMERA because it is always first in the requested list.
            this._hasCameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED
            // Storage is only requested before Android Q, so a single result means it isn't needed
            this._hasStoragePermission = (grantResults.size != 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED)

            // A denied camera alone does not stop the flow. For example, on Q with results
            // [DENIED], storage is true and only the gallery is offered. Before Q, results
            // [GRANTED, DENIED] make storage false, so the callback gets null and a toast is
            // shown.
            if (_hasStoragePermission) {
                proceedWithFileSelectionActivity()
            } else {
                mFilePathCallback?.onReceiveValue(null)
                CodeUtils.toast("Storage permission required to proceed with file input.")
            }
        }
    }

    private fun proceedWithFileSelectionActivity() {
        // Must run before the intent is built, because it sets imageResultUri for EXTRA_OUTPUT and
        // imageResultPath for gallery copies.
        createImageFile()
        try {
            // An exception from building the intent, or no activity able to handle it, ends up
            // here and the page receives null.
            startActivityForResult(getComposedImageSelectionIntent(), REQUEST_IMAGE_CAPTURE)
        } catch (e: Exception) {
            Log.e(TAG, e)
            mFilePathCallback?.onReceiveValue(null)
        }
    }

    @Throws(Exception::class)
    private fun getComposedImageSelectionIntent(): Intent {
        // camera will use the imageUri for output thanks to EXTRA_OUTPUT
        val intentCamera: Intent? = if (_hasCameraPermission) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                // EXTRA_OUTPUT is only added when a camera app resolves; the intent is returned
                // either way.
                if (this.resolveActivity(packageManager) != null) {
                    putExtra(MediaStore.EXTRA_OUTPUT, imageResultUri)
                }
            }
        } else {
            null
        }

        // filesystem will return the imageUri (don't set output)
        val intentFilesystem: Intent? = if (_hasStoragePermission) {
            Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "image/*"
            }
        } else {
            null
        }

        if (intentCamera == null && intentFilesystem == null) {
            // This throw is caught in proceedWithFileSelectionActivity, which then answers the
            // callback with null.
            throw Exception("At least one intent must be defined.")
        } else if (intentCamera != null && intentFilesystem != null) {
            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_TITLE, t("select_label"))
            // Filesystem intent is the main one; camera is offered as an extra initial option.
            chooserIntent.putExtra(Intent.EXTRA_INTENT, intentFilesystem)
            // With both permissions, the gallery is the main target and the camera appears as an
            // extra entry in the chooser.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(intentCamera))
            return chooserIntent
        }

        // Exactly one intent is non-null at this point, so the forced unwrap cannot fail.
        return intentCamera ?: intentFilesystem!!
    }

    private fun createImageFile(): File {
        // createTempFile appends random characters to this prefix, so two picks in the same second
        // still get different files.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "img_${timestamp}_"

        // From Q on, the app-specific pictures folder is used, falling back to internal filesDir
        // when external storage is missing. Older versions use the shared storage root, which is
        // why WRITE_EXTERNAL_STORAGE is requested there.
        val storageDir = if (PlatformVersion.isAtLeastQ()) {
            getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir
        } else {
            Environment.getExternalStorageDirectory()
        }

        val imageFile = File.createTempFile(imageFileName, ".jpg", storageDir)
        // Other apps receive a content Uri from FileProvider instead of a file Uri, on every
        // version. The authority must match the provider declared for this app id.
        imageResultUri = FileProvider.getUriForFile(
            this,
            "${AppObservables.appStoreId}.fileprovider",
            imageFile
        )
        // Kept so that a gallery pick can be copied into this same file.
        imageResultPath = imageFile.absolutePath

        return imageFile
    }

    private fun setupTopBar() {
        findViewById<NavBar>(R.id.nav_bar).apply {
            setLeftButton(StandardButtons().backButton)

            if (!rightButton.isVisible) {
                setSpaceOnRight()
            }

            setTitle(t("checkin_online_shortcut"))

            setElevation(true)
        }
    }

    override fun onDestroy() {
        // Disposing the subscriptions and cancelling the scope stops late results from touching
        // views after the activity is destroyed.
        disposables.clear()
        scope.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back opens the confirmation popup with the reservation JSON, then super.onBackPressed
        // closes this screen.
        val intent = Intent(this, ConfirmCheckinBGuestPopup::class.java).putExtra("RESERVATION_OBJECT", reservationJsonString)
        startActivity(intent)
        disposables.clear()
        super.onBackPressed()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Results for other requests, or results arriving with no pending callback or temp Uri, go
        // to the default handling.
        if (requestCode != REQUEST_IMAGE_CAPTURE || mFilePathCallback == null || imageResultUri == null) {
            return super.onActivityResult(requestCode, resultCode, data)
        }

        if (RESULT_OK == resultCode) {
            // A gallery pick returns its Uri in data, so its bytes are copied into the temp file
            // and returned as a file Uri. A camera shot has already been written to
            // imageResultUri, so that content Uri is returned.
            val resultUri: Uri? = when {
                data?.data != null -> {
                    val inputUri = data.data
                    val imageFile = File(imageResultPath!!)
                    contentResolver.openInputStream(inputUri!!)!!.use { copyInputStreamToFile(it, imageFile) }
                    Uri.fromFile(imageFile)
                }
                else -> {
                    this.imageResultUri!!
                }
            }

            mFilePathCallback?.onReceiveValue(arrayOf(resultUri!!))
        } else {
            // Cancelling the camera or gallery resolves the page's file input with no file.
            mFilePathCallback?.onReceiveValue(null)
        }
    }

    @Throws(IOException::class)
    private fun copyInputStreamToFile(
        inputStream: InputStream,
        file: File
    ) {
        // Passing false truncates the file, so a later pick replaces earlier bytes. Only the
        // output stream is closed here; the caller closes the input stream.
        FileOutputStream(file, false).use { outputStream ->
            var read: Int
            // DEFAULT_BUFFER_SIZE is Kotlin's 8 KB constant (8192 bytes).
            val bytes = ByteArray(DEFAULT_BUFFER_SIZE)

            // read returns -1 at end of stream, and only the count just read is written. For
            // example, 20000 bytes are written in chunks of 8192, 8192 and 3616.
            while (inputStream.read(bytes).also { read = it } != -1) {
                outputStream.write(bytes, 0, read)
            }
        }
    }
}
