/*
 * Check-in state: no check-in, or checked in with a room.
 */
package com.zalletra.checkinnonius

sealed class CheckinNoniusState {
    object NoCheckin : CheckinNoniusState()
    data class CheckedIn(val room: String) : CheckinNoniusState()
}
