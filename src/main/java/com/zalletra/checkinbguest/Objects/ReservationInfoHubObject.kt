package com.zalletra.checkinbguest.Objects

/**
 * The integrator hub's reservation.
 */
data class ReservationInfoHubObject(
    val tenantId: String? = null,
    val reservation: ReservationBGuestObject.Reservation? = null
)
