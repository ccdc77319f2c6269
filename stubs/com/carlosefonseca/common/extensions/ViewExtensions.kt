// Stand-in for the carlosefonseca common utility library: View helpers.
@file:JvmName("ViewExtensions")

package com.carlosefonseca.common.extensions

import android.view.View
import android.widget.TextView
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

fun View.setGone(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

fun TextView.setFont(@FontRes fontRes: Int) {
    typeface = ResourcesCompat.getFont(context, fontRes)
}
