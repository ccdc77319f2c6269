package com.zalletra.guestuapi

import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * OkHttp setup for the device API: the access token goes on every request, then the given
 * interceptors run in order.
 */
class DeviceApiClient(val apiUrl: String, accessToken: String?, vararg interceptors: Interceptor) {

    val okBuilder: OkHttpClient.Builder = OkHttpClient.Builder().apply {
        addInterceptor(BearerAuth(accessToken))
        interceptors.forEach { addInterceptor(it) }
    }

}
