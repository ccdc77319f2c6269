package com.zalletra.settings

import android.content.Context
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

object SettingsAdapter {

    private const val PREFERENCES = "settings"
    private const val KEY_LANGUAGE = "system_lang"

    /** Stores the language chosen on this phone, off the main thread. */
    @JvmStatic
    fun setSystemLangInBackgroundIfGuestPhone(context: Context, code: String) {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        Completable.fromAction { preferences.edit().putString(KEY_LANGUAGE, code).commit() }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    /** The language code stored by [setSystemLangInBackgroundIfGuestPhone], if any. */
    @JvmStatic
    fun getSystemLang(context: Context): String? =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null)
}
