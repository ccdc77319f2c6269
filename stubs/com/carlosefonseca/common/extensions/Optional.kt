// Stand-in for the carlosefonseca common utility library: a value holder that may hold null.
package com.carlosefonseca.common.extensions

data class Optional<T>(val value: T)
