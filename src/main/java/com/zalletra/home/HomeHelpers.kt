/*
 * Shows a privacy consent dialog on first use and then asks for location permission. checkOpenGDPR
 * checks the AgreedToGDPR flag in the app's shared preferences. When the flag is unset, openGDPR
 * builds a dialog with the policy in a web view, a spinner tied to the page's loading state, and
 * an accept button. Accepting stores the flag, logs an event, dismisses the dialog and switches to
 * the permission stream, so later calls skip the dialog.
 */
package com.zalletra.home

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.res.ResourcesCompat
import androidx.core.content.res.use
import com.carlosefonseca.common.CFApp
import com.carlosefonseca.common.extensions.canLog
import com.carlosefonseca.common.extensions.isGone
import com.carlosefonseca.common.utils.CodeUtils
import com.carlosefonseca.common.utils.Log
import com.zalletra.BuildConfig
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.ensureLocationPermission
import com.zalletra.app.t
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.concierge.views.LoadingAwareWebViewClient
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.rxkotlin.plusAssign
import pt.beware.common.Localization

/**
 * Takes the first emission of whichever stream is chosen, or fails if that stream completes
 * without emitting.
 */
fun checkOpenGDPR(activity: Activity): Single<Boolean> {
    val sharedPreferences = CFApp.storedContext.getSharedPreferences(CFApp.storedContext.packageName, Context.MODE_PRIVATE)!!

    if (!sharedPreferences.getBoolean("AgreedToGDPR", false)) {
        return openGDPR(activity).firstOrError()
    } else {
        return activity.ensureLocationPermission().firstOrError()
    }
}


private fun openGDPR(activity: Activity): Observable<Boolean> {
    val dialog: AlertDialog
    val dialogView = LayoutInflater.from(activity).inflate(R.layout.b2b_gdpr_popup, null)
    // The dialog can't be dismissed with back or an outside tap. The only dismiss here is on
    // accept.
    val builder = AlertDialog.Builder(activity).setView(dialogView).setCancelable(false)
    dialog = builder.create()

    dialogView.findViewById<TextView>(R.id.text_view).run {
        typeface = ResourcesCompat.getFont(context, R.font.opensansregular)

        // The localized text contains literal backslash-n sequences, which are turned into real
        // line breaks here.
        text = Localization.tOtherLangs("gdpr_title").replace("\\n", "\n")
    }

    val policyLoading = dialogView.findViewById<ProgressBar>(R.id.policy_loading)

    // indeterminateTintList needs API 21, so older versions tint the drawable with a color filter
    // instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        policyLoading.indeterminateTintList = ColorStateList.valueOf(Color.GRAY)
    } else {
        // Tint the existing progress drawable.
        val drawable = policyLoading.indeterminateDrawable
        drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP)
    }

    // Removes the page's floating buttons and footer once the policy page has loaded.
    val webViewClient = object : LoadingAwareWebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            // This runs on every finished page load in this web view, not only the first. The
            // empty callback discards the script's result.
            view.evaluateJavascript("document.getElementsByClassName(\"bottom-corner-btns\")[0].remove();\ndocument.getElementById(\"mk-footer\").remove();") {}
        }
    }

    dialogView.findViewById<WebView>(R.id.policy_webview).run {
        // JavaScript must be enabled for the removal script above to run.
        settings.javaScriptEnabled = true
        this.webViewClient = webViewClient
    }

    val disposable = CompositeDisposable()

    // The spinner is shown while isLoading emits true and hidden when it emits false.
    var policyLoadingObservable = webViewClient.isLoading
            .doOnNext { policyLoading.isGone = !it }
    // Subscription logging is attached only when logging is enabled.
    if (canLog) {
        policyLoadingObservable = policyLoadingObservable.doOnSubscribe {
            Log.v("openGDPR", "Policy Loading [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")
        }
    }

    // The subscription is kept in disposable so it can be cleared on accept. A CompositeException
    // is logged one line per inner exception.
    policyLoadingObservable
            .subscribe({}, { t: Throwable ->
                if (t is CompositeException) {
                    Log.w("openGDPR", "Policy Loading: error: ${t.message}")
                    for (exception in t.exceptions) Log.w("openGDPR", "  \\--> Policy Loading: error ${exception.message}", exception)
                } else {
                    Log.w("openGDPR", "Policy Loading: error: $t", t)
                }
            }, { Log.d("openGDPR", "Policy Loading: completed") })
            .let { disposable += it }

    // Looks up the policy URL under the label from BuildConfig, or under gdpr_url when that label
    // is null.
    val gdprUrl = Localization.tOtherLangs(BuildConfig.GDPR_URL_LABEL ?: "gdpr_url", "https://privacy-host.example/privacy/EN")
    dialogView.findViewById<WebView>(R.id.policy_webview).loadUrl(gdprUrl)

    val saveButton = dialogView.findViewById<View>(com.xtourmaker.zalletra.R.id.button) as AppCompatButton
    saveButton.text = t("accept_continue")
    saveButton.run {
        typeface = ResourcesCompat.getFont(context, R.font.opensansregular)
        textSize = 14f

        BaseApp.theme().setColorsOnButtonOverWhite(this)

        // The foreground property needs API 23. Any failure while resolving the ripple drawable is
        // swallowed, and the button is left without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Resolves ?attr/selectableItemBackground into a drawable.
                val selectableItemBackground = activity.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
                // use recycles the TypedArray after reading index 0, the only attribute requested.
                foreground = selectableItemBackground.use {
                    selectableItemBackground.getDrawable(0)
                }
            } catch (e: Exception) {
            }
        }
    }

    StatisticConstants.analytics.event("HOME", "SHOW_POLICY", null)

    dialog.show()

    // checkOpenGDPR takes only the first emission, so the first click's permission result
    // completes the flow and later clicks are no longer observed.
    return saveButton.clicks().flatMap {
        // apply writes the flag asynchronously, but the in-memory preferences update at once, so a
        // later checkOpenGDPR reads true.
        CFApp.storedContext
                .getSharedPreferences(CFApp.storedContext.packageName, Context.MODE_PRIVATE)!!
                .edit()
                .putBoolean("AgreedToGDPR", true)
                .apply()
        StatisticConstants.analytics.event("HOME", "ACCEPT_POLICY", null)
        dialog.dismiss()
        // Disposes the loading subscription so it no longer drives the spinner of the dismissed
        // dialog.
        disposable.clear()
        activity.ensureLocationPermission()
    }
}
