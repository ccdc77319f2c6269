/*
 * A member's first and last name, as a login response carries them.
 */
package com.zalletra.membership

data class MembershipProfile(val firstName: String, val lastName: String)
