// Stand-in for the carlosefonseca common utility library: network failure types.
package com.carlosefonseca.common.utils

object NetworkingUtils {

    /** The server answered that it is not available. */
    class ServerUnavailableException(message: String? = null) : Exception(message)

    /** The device has no network connection. */
    class NotConnectedException(message: String? = null) : Exception(message)
}
