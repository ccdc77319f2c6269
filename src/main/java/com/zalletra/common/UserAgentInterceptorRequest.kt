/*
 * Builds a User-Agent string from the app's label, its version name and the Android release. It
 * also provides an OkHttp interceptor that stamps that string on each request.
 */
package com.zalletra.common

import android.content.Context
import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the User-Agent header on every request.
 */
class UserAgentInterceptorRequest(private val userAgent: String) : Interceptor {

    /**
     * header() replaces any User-Agent already on the request rather than adding a second one.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())

    companion object {

        /** "<app name>/<version name> Android <release>", e.g. "Hotel Aurora/1.0 Android 15". */
        @JvmStatic
        fun fromContext(context: Context): Interceptor {
            // loadLabel falls back to the package name when the app sets no label.
            val name = context.applicationInfo.loadLabel(context.packageManager)
            // versionName is nullable; a null would appear as "null" in the string.
            val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            return UserAgentInterceptorRequest("$name/$version Android ${Build.VERSION.RELEASE}")
        }
    }

}
