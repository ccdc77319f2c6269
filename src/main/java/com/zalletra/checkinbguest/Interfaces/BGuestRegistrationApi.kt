package com.zalletra.checkinbguest.Interfaces

import com.zalletra.checkinbguest.Objects.ReservationBGuestObject
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface BGuestRegistrationApi {

    /**
     * hash is the SHA-256 hex of tenantId, reservationNumber, lastName, salt and the shared key.
     */
    @GET("api/v1/reservations")
    fun getReservationInfo(
        @Query("tenantId") tenantId: String,
        @Query("reservationNumber") reservationNumber: String,
        @Query("lastName") lastName: String,
        @Query("hash") hash: String,
        @Query("salt") salt: String
    ): Single<ReservationBGuestObject>

}
