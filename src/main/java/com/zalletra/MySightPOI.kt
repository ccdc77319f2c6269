package com.zalletra

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import pt.beware.RouteCore.Point

/**
 * Map and list icons for points.
 */
object MySightPOI {
    private val POINT_COLOR = Color.parseColor("#3F7FBF")
    private val TOP_POINT_COLOR = Color.parseColor("#E0A020")

    /**
     * A plain filled oval; top points get their own colour. It has no intrinsic size, so the
     * caller sets its bounds.
     */
    @JvmStatic
    fun iconForPoint(point: Point): Drawable? = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(if (point.isTop()) TOP_POINT_COLOR else POINT_COLOR)
    }
}
