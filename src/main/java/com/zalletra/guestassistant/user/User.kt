package com.zalletra.guestassistant.user

/** A guest user as the server answers it; User() stands for no registered user. */
data class User(
        val serverId: Long = 0,
        val accessToken: String? = null,
        val room: String? = null,
        val accountId: Long? = null,
        val name: String? = null,
        val email: String? = null
)
