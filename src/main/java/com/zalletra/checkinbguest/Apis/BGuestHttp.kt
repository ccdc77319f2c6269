/*
 * Builds the Gson and OkHttp instances used by the B-Guest APIs, with logging routed through the
 * shared OkHttp logger under a tag.
 */
package com.zalletra.checkinbguest.Apis

import com.carlosefonseca.common.CFApp
import com.google.gson.Gson
import com.zalletra.common.UserAgentInterceptorRequest
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import com.carlosefonseca.common.utils.okHttpLogger as commonOkHttpLogger

fun createGson(): Gson = Gson()

/**
 * The client for the B-Guest services: the app's user agent, and full bodies logged.
 */
fun createOkHttp(): OkHttpClient =
    OkHttpClient.Builder()
        .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
        .addInterceptor(HttpLoggingInterceptor(okHttpLogger("BGuest")).apply {
            // BODY logs the headers and full body of each request and response. The user agent
            // interceptor is added first, so its header appears in the log.
            level = HttpLoggingInterceptor.Level.BODY
        })
        .build()

fun okHttpLogger(tag: String): HttpLoggingInterceptor.Logger = commonOkHttpLogger(tag)
