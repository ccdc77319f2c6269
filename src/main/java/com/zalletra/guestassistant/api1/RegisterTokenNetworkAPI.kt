package com.zalletra.guestassistant.api1

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The server's push token endpoints. A null id fails the call before any request is made.
 */
interface RegisterTokenNetworkAPI {

    @POST("tokens")
    fun createToken(@Body request: RegisterTokenRequest): Single<RegisterTokenResponse>

    @PUT("tokens/{id}")
    fun updateToken(@Path("id") id: Long?, @Body request: RegisterTokenRequest): Single<RegisterTokenResponse>

    @DELETE("tokens/{id}")
    fun unregisterToken(@Path("id") id: Long?): Completable

    @GET("tokens/{id}")
    fun getTokenInfo(@Path("id") id: Long?): Single<RegisterTokenRequest>

}
