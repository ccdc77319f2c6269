package com.zalletra.checkinnonius

import com.zalletra.guestassistant.user.UserRepositoryInterface
import io.reactivex.Observable

/** The guest is checked in when the user has a room. */
class CheckinNoniusRepository(userRepo: UserRepositoryInterface) : CheckinNoniusRepositoryInterface {

    override val state: Observable<CheckinNoniusState> = userRepo.userObservable
            .map { user -> user.room?.takeIf { it.isNotBlank() }?.let { CheckinNoniusState.CheckedIn(it) } ?: CheckinNoniusState.NoCheckin }
}
