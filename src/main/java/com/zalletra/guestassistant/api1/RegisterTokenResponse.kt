package com.zalletra.guestassistant.api1

/**
 * The server's id for a registered push token.
 */
data class RegisterTokenResponse(val id: Long)
