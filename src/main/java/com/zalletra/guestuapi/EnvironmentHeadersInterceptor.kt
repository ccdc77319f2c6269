package com.zalletra.guestuapi

import android.os.Build
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the server which environment the request comes from: the server address the build uses,
 * the platform and OS version, and the loaded app's id once there is one. Read on every request.
 */
class EnvironmentHeadersInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header("X-Environment", AppObservables.build.server.toString())
            .header("X-Platform", "Android")
            .header("X-OS-Version", Build.VERSION.RELEASE)
        EntityConfig.blockingGet?.let { builder.header("X-Application-Id", it.appId.toString()) }
        return chain.proceed(builder.build())
    }

}
