package com.zalletra.concierge.views

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * WebViewClient that reports whether a page is loading: true when a page starts, false when it
 * finishes. A late subscriber gets the current state.
 */
open class LoadingAwareWebViewClient : WebViewClient() {

    private val loading = BehaviorSubject.create<Boolean>()

    val isLoading: Observable<Boolean> = loading.hide()

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        loading.onNext(true)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        loading.onNext(false)
    }
}
