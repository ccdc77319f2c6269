/*
 * Persists one boolean in a private preferences file; reading it gives false until something has
 * been stored.
 */
package com.zalletra.app

import android.content.Context
import android.content.SharedPreferences
import com.carlosefonseca.common.CFApp

/** Whether the Flutter user data was already cleared (checked out), kept across starts. */
object FlutterStateManager {

    private const val PREFERENCES = "flutter_state"
    private const val KEY_DATA_CLEARED = "flutter_user_data_cleared"

    /**
     * Fetched on each access from CFApp.storedContext, so that context must be set before any
     * call.
     */
    private val preferences: SharedPreferences
        get() = CFApp.storedContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun retrieveFlutterDataStateFromCache(): Boolean = preferences.getBoolean(KEY_DATA_CLEARED, false)

    fun storeFlutterDataStateInCache(cleared: Boolean) {
        preferences.edit().putBoolean(KEY_DATA_CLEARED, cleared).apply()
    }
}
