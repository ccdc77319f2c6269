package com.zalletra.places

import kotlin.math.roundToInt

object BasePoiAdapter {

    /**
     * Distance in meters as text: "" when unknown, whole meters under 1 km ("850 m"), else
     * kilometers with one decimal ("1.2 km").
     */
    @JvmStatic
    fun distanceToText(meters: Double?): CharSequence {
        if (meters == null) return ""
        val rounded = meters.roundToInt()
        return if (rounded < 1000) "$rounded m" else "%.1f km".format(meters / 1000)
    }
}
