package com.zalletra.membership

import com.carlosefonseca.common.extensions.Optional
import io.reactivex.subjects.BehaviorSubject

class MembershipRepository : MembershipRepositoryInterface {

    /** The current authentication; empty when signed out. */
    val authentication: BehaviorSubject<Optional<MembershipAuthenticationResponse?>> =
            BehaviorSubject.createDefault(Optional(null))

    /** The profile the membership status bar shows; empty when it shows none. */
    val statusBarProfile: BehaviorSubject<Optional<MembershipProfile?>> =
            BehaviorSubject.createDefault(Optional(null))

    override fun clearAuthentication(updateStatusBar: Boolean) {
        authentication.onNext(Optional(null))
        if (updateStatusBar) statusBarProfile.onNext(Optional(null))
    }

    override fun updateMembershipStatusBar(response: MembershipAuthenticationResponse) {
        authentication.onNext(Optional(response))
        statusBarProfile.onNext(Optional(response.profile))
    }
}
