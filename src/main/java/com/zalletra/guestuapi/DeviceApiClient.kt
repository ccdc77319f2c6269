package com.zalletra.guestuapi

import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * OkHttp setup for the device API: the access token goes only to requests under apiUrl, then the
 * given interceptors run in order.
 */
class DeviceApiClient(val apiUrl: String, accessToken: String?, vararg interceptors: Interceptor) {

    val okBuilder: OkHttpClient.Builder = OkHttpClient.Builder().apply {
        val auth = BearerAuth(accessToken)
        addInterceptor { chain ->
            if (chain.request().url().toString().startsWith(apiUrl)) auth.intercept(chain)
            else chain.proceed(chain.request())
        }
        interceptors.forEach { addInterceptor(it) }
    }

}
