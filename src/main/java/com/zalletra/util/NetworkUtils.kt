package com.zalletra.util

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.carlosefonseca.common.utils.NetworkingUtils
import com.zalletra.common.buildOkAlert
import com.zalletra.services.API
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.http.GET

object NetworkUtils {

    private interface StatusApi {
        @GET("status")
        fun status(): Single<Response<ResponseBody>>
    }

    /**
     * Completes when the app's server answers its status. A 5xx answer errors with
     * ServerUnavailableException, other failures with HttpException; a server that can't be
     * reached errors with the connection's IOException.
     */
    @JvmStatic
    fun serverAccessibleCompletable(): Completable =
        API.retrofit.create(StatusApi::class.java)
            .status()
            .flatMapCompletable { response ->
                when {
                    response.isSuccessful -> Completable.complete()
                    response.code() >= 500 -> Completable.error(NetworkingUtils.ServerUnavailableException("Server answered ${response.code()}"))
                    else -> Completable.error(HttpException(response))
                }
            }

    @JvmStatic
    fun buildServiceNotAvailable(context: Context): AlertDialog.Builder =
        context.buildOkAlert("Service not available", "The service is not available at the moment, please try again later.")
}
