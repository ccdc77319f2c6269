package com.zalletra.checkinbguest.Objects

/**
 * The registration service's answer; reservation is null when it has none.
 */
data class ReservationBGuestObject(val reservation: Reservation? = null) {

    data class Reservation(
        val name: String? = null,
        val email: String? = null,
        val lastName: String? = null,
        val number: String? = null
    )

}
