/*
 * Holds the colours as constructor defaults and applies them to views; AppObservables.currentTheme
 * is one instance built with all defaults.
 */
package com.zalletra.app

import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton

/**
 * The app's colours, all ARGB ints.
 */
class Theme(
    val mainColor: Int = 0xFF1F4E79.toInt(),
    val colorOverWhite: Int = 0xFF1F4E79.toInt(),
    val mainTextColor: Int = 0xFFFFFFFF.toInt(),
    val bgColor: Int = 0xFFFFFFFF.toInt(),
    val bodyTextColor: Int = 0xFF333333.toInt()
) {

    /** Text drawn over a picture is white. */
    fun colorOverImage(): Int = 0xFFFFFFFF.toInt()

    fun setupBody(textView: TextView, text: String) {
        textView.setTextColor(bodyTextColor)
        textView.text = text
    }

    /**
     * The button's background takes colorOverWhite and its text takes mainTextColor, which is
     * white by default.
     */
    fun setColorsOnButtonOverWhite(button: AppCompatButton) {
        button.setBackgroundColor(colorOverWhite)
        button.setTextColor(mainTextColor)
    }
}
