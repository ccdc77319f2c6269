/*
 * Source of the guest's check-in state as a stream; CheckinNoniusRepository derives it from the
 * user's room.
 */
package com.zalletra.checkinnonius

import io.reactivex.Observable

interface CheckinNoniusRepositoryInterface {
    val state: Observable<CheckinNoniusState>
}
