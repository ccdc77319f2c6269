package com.zalletra.common.objects

import android.content.Context
import android.content.SharedPreferences

/**
 * Small key-value store of the app's data, kept in SharedPreferences.
 */
class AppStorage private constructor(private val prefs: SharedPreferences) {

    /** Booleans are stored as such, any other value as its text. */
    fun set(key: String, value: Any) {
        prefs.edit().apply {
            if (value is Boolean) putBoolean(key, value) else putString(key, value.toString())
        }.apply()
    }

    fun get(key: String): Any? = prefs.all[key]

    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): AppStorage =
            AppStorage(context.getSharedPreferences("app_storage", Context.MODE_PRIVATE))
    }
}
