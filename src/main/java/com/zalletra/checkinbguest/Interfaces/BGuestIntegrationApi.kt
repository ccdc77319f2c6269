package com.zalletra.checkinbguest.Interfaces

import com.zalletra.checkinbguest.Objects.ReservationInfoHubObject
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

interface BGuestIntegrationApi {

    /**
     * path is the hub address after the host, slashes kept.
     */
    @GET("{path}")
    fun getReservationInfoFromHub(@Path(value = "path", encoded = true) path: String): Single<ReservationInfoHubObject>

}
