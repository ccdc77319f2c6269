/*
 * Each event or screen becomes one text entry, which is logged at info level and then appended to
 * a shared list while that list's lock is held.
 */
package com.zalletra.common

import android.app.Activity
import com.carlosefonseca.common.utils.Log

/**
 * Records the app's analytics events and screens to the log and to [recorded].
 */
class Analytics {

    val recorded: MutableList<String> = mutableListOf()

    fun event(category: String, action: String, label: String?) {
        // For example, event("rooms", "open", null) records "event rooms/open", and a label of "x"
        // adds "/x".
        record("event $category/$action" + (label?.let { "/$it" } ?: ""))
    }

    fun screen(activity: Activity, name: String) {
        // For example, "screen Home (MainActivity)".
        record("screen $name (${activity.javaClass.simpleName})")
    }

    private fun record(entry: String) {
        Log.i(TAG, entry)
        synchronized(recorded) { recorded += entry }
    }

    companion object {
        private const val TAG = "Analytics"
    }
}
