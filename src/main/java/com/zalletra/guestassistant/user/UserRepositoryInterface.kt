package com.zalletra.guestassistant.user

import io.reactivex.Observable
import io.reactivex.Single

interface UserRepositoryInterface {
    /** Registers the user on the server and keeps the answered user. */
    fun register(registration: UserRegistration): Single<User>

    /** The registered user, or User() while none is registered. */
    val userObservable: Observable<User>

    val hasRegisteredUser: Boolean

    /** Forgets the registered user. */
    fun clear()
}
