package com.zalletra.app

import com.carlosefonseca.common.utils.LocalizationUtils.Lang
import com.zalletra.guestassistant.user.User
import io.reactivex.subjects.BehaviorSubject

/**
 * App-wide state that several parts observe.
 */
object AppObservables {

    /** The push service's current token. */
    val fcmTokenSubject: BehaviorSubject<String> = BehaviorSubject.create()

    /** The registered user; nothing is emitted while no user is registered. */
    val user: BehaviorSubject<User> = BehaviorSubject.create()

    @JvmField
    val currentLanguage: BehaviorSubject<Lang> = BehaviorSubject.create()

    @JvmStatic
    fun getCurrentLanguage(): BehaviorSubject<Lang> = currentLanguage

    val verboseLogs = VerboseLogs()

    const val appStoreId = "com.zalletra"

    val build = Build(Server.fromSettings())

    val currentTheme = Theme()

    class VerboseLogs(val apis: Boolean = false)

    class Build(val server: Server)
}
