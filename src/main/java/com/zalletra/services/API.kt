package com.zalletra.services

import bolts.Task
import bolts.TaskCompletionSource
import com.zalletra.app.AppObservables
import com.zalletra.guestuapi.BearerAuth
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The app server's Retrofit, built on first use from the build's server (address and token at
 * that moment).
 */
object API {

    val retrofit: Retrofit by lazy {
        val server = AppObservables.build.server
        Retrofit.Builder()
            .baseUrl(server.api)
            .client(OkHttpClient.Builder().addInterceptor(BearerAuth(server.authToken)).build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .build()
    }

    private val pins: PinApi by lazy { retrofit.create(PinApi::class.java) }

    /**
     * The application a pin stands for; an unknown pin fails the task.
     */
    fun getPin(pin: String): Task<PinResponse> {
        val source = TaskCompletionSource<PinResponse>()
        pins.getPin(pin).subscribe(
            { source.setResult(it) },
            { source.setError(it as? Exception ?: RuntimeException(it)) }
        )
        return source.task
    }

}

data class PinResponse(val applicationId: Int)

internal interface PinApi {
    @GET("pins/{pin}")
    fun getPin(@Path("pin") pin: String): Single<PinResponse>
}
