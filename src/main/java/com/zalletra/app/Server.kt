package com.zalletra.app

/**
 * The app's own server. [api] is the base address of its API and always ends with "/".
 */
class Server(val api: String, var authToken: String? = null) {

    override fun toString(): String = api

    companion object {
        /** The address comes from the system property `zalletra.server`. */
        fun fromSettings(): Server {
            val address = System.getProperty("zalletra.server", "http://localhost:8781/")!!
            return Server(if (address.endsWith("/")) address else "$address/")
        }
    }
}
