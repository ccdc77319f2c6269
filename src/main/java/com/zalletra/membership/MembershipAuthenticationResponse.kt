package com.zalletra.membership

/** A member's login: the profile, and the session token when one was given. */
data class MembershipAuthenticationResponse(val profile: MembershipProfile, val token: String?)
