// Stand-in for the carlosefonseca common utility library: the user's measurement system.
package com.carlosefonseca.common.utils

import java.util.Locale

object UnitUtils {

    enum class UnitSystem { METRIC, IMPERIAL }

    /** Imperial in the countries that use it (US, Liberia, Myanmar), metric elsewhere. */
    fun getSystem(): UnitSystem =
        if (Locale.getDefault().country in setOf("US", "LR", "MM")) UnitSystem.IMPERIAL else UnitSystem.METRIC
}
