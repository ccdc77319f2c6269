package com.zalletra.flutterModule

import android.content.Context
import android.content.Intent
import com.carlosefonseca.common.extensions.Optional
import com.zalletra.app.EntityConfig
import com.zalletra.common.ShortcutItem
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * refreshConfig, configEngine and startEngine report completion or failure through the returned
 * Completable. changeLanguage, checkoutFlutterUser and changeUnits return nothing, so callers get
 * no completion signal from them. The shortcut stream wraps items in Optional, so the absence of a
 * shortcut is emitted as a value.
 */
interface FlutterIntegrationInterface {

    // region Forms & Reservations

    /**
     * Handler for dynamic link reservation & registrations flows
     *
     * @param context context to be used
     * @param intent intent to be used to launch flutter
     */
    fun dynamicLinkReservationRegistrationHandler(context: Context, intent: Intent?)

    // endregion Forms & Reservations

    // region Route
    /**
     * Intent to open a flutter screen with the provided route
     *
     * @param route route to be opened
     *
     * @return intent with the necessary params
     */
    fun flutterRouteIntent(route: String?): Intent
    // endregion Route

    // region Flutter Configurations

    /**
     * Update Flutter Configs
     */
    fun refreshConfig(entity: EntityConfig.Status.Loaded): Completable

    /**
     * Update Flutter Languages
     */
    fun changeLanguage(config: ConfigLangFlutter)

    /**
     * Update Flutter User Modular API
     */
    fun checkoutFlutterUser()

    /**
     * Update Flutter Units
     */
    fun changeUnits(config: ConfigUnitsFlutter)

    /**
     * Save configuration from the AppConfiguration in Flutter storage
     */
    fun configEngine(config: AppConfigurationToFlutter): Completable

    // endregion Flutter configurations

    // region Flutter Start

    /**
     * Force the flutter engine to start
     */
    fun startEngine(): Completable

    // endregion Flutter Start

    // region Shortcut

    val shortcutObservable: Observable<Optional<ShortcutItem?>>
    fun setShortcutEnabled(enable: Boolean)

    // endregion
}
