package com.zalletra.membership

interface MembershipRepositoryInterface {
    /** Forgets the member's authentication; with [updateStatusBar] the status bar stops showing the member. */
    fun clearAuthentication(updateStatusBar: Boolean)

    /** Keeps [response] as the member's authentication and shows its profile on the status bar. */
    fun updateMembershipStatusBar(response: MembershipAuthenticationResponse)
}
