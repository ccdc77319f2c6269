package com.zalletra.util

import android.graphics.drawable.Drawable
import android.widget.TextView

object Utils {

    /**
     * Puts the drawable, sized width x height, on the left of the text view, keeping its other
     * compound drawables. A negative padding keeps the current drawable padding.
     */
    @JvmStatic
    fun displayLeftCompoundDrawable(drawable: Drawable?, width: Int, height: Int, textView: TextView, padding: Int) {
        drawable?.setBounds(0, 0, width, height)
        val current = textView.compoundDrawables
        textView.setCompoundDrawables(drawable, current[1], current[2], current[3])
        if (padding >= 0) textView.compoundDrawablePadding = padding
    }
}
