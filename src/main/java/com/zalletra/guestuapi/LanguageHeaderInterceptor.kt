package com.zalletra.guestuapi

import okhttp3.Interceptor
import okhttp3.Response
import pt.beware.common.Localization

/**
 * Sends the app's current language as Accept-Language, read on every request.
 */
class LanguageHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Accept-Language", Localization.getLanguageCode()).build())

}
