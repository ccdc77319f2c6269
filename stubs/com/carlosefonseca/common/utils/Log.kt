// Stand-in for the carlosefonseca common utility library: logging to android.util.Log.
package com.carlosefonseca.common.utils

object Log {

    private const val TAG = "Log"

    fun v(tag: String, message: String) {
        android.util.Log.v(tag, message)
    }

    fun d(tag: String, message: String) {
        android.util.Log.d(tag, message)
    }

    fun i(message: String) {
        android.util.Log.i(TAG, message)
    }

    fun i(tag: String, message: String?) {
        android.util.Log.i(tag, message.toString())
    }

    fun w(tag: String, throwable: Throwable) {
        android.util.Log.w(tag, throwable)
    }

    fun w(tag: String, message: String) {
        android.util.Log.w(tag, message)
    }

    fun w(tag: String, message: String, throwable: Throwable) {
        android.util.Log.w(tag, message, throwable)
    }

    fun e(message: String) {
        android.util.Log.e(TAG, message)
    }

    fun e(tag: String, throwable: Throwable) {
        android.util.Log.e(tag, throwable.toString(), throwable)
    }
}
