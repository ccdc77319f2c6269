package com.zalletra.guest

import com.zalletra.app.EntityConfig

/**
 * Guest-facing choices set in the entity's configuration.
 */
class GuestHelper private constructor() {

    /**
     * The entity's "show_place_ratings" setting (a boolean or its text). True when no entity is
     * loaded or the setting is missing or unreadable.
     */
    fun showPlaceRatings(): Boolean =
        EntityConfig.blockingGet?.settings?.additionalConfigs?.get(SHOW_PLACE_RATINGS)
            ?.toString()?.lowercase()?.toBooleanStrictOrNull() ?: true

    companion object {
        private const val SHOW_PLACE_RATINGS = "show_place_ratings"
        private val instance = GuestHelper()

        @JvmStatic
        fun get() = instance
    }
}
