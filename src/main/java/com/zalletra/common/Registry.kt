package com.zalletra.common

import android.content.Context
import android.content.SharedPreferences
import com.carlosefonseca.common.CFApp

/**
 * The app's stored choices (the app id and the location, entity and member choices).
 */
object Registry {

    private const val APP_ID = "app_id"
    private const val ORIGINAL_APP_ID = "original_app_id"
    const val DEFAULT_APP_ID = 781

    private val prefs: SharedPreferences
        get() = CFApp.storedContext.getSharedPreferences("registry", Context.MODE_PRIVATE)

    fun clean(vararg keys: String) {
        prefs.edit().apply { keys.forEach { remove(it) } }.apply()
    }

    /** The app id in use before the first pin switched to another app. */
    var originalAppId: Int?
        get() = if (prefs.contains(ORIGINAL_APP_ID)) prefs.getInt(ORIGINAL_APP_ID, 0) else null
        set(value) = prefs.edit().putInt(ORIGINAL_APP_ID, value!!).apply()

    fun setAppId(appId: Int) {
        prefs.edit().putInt(APP_ID, appId).apply()
    }

    fun getAppId(): Int = prefs.getInt(APP_ID, DEFAULT_APP_ID)
}
