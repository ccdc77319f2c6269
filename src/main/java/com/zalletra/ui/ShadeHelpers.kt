package com.zalletra.ui

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

object ShadeHelpers {

    /**
     * Clear at the top, darkening to the bottom, so light text over an image stays readable.
     */
    @JvmStatic
    fun getTopBottomShadow(): Drawable =
        GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.TRANSPARENT, Color.argb(160, 0, 0, 0)))
}
