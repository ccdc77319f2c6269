// Stand-in for the carlosefonseca common utility library: the View "gone" property.
@file:JvmName("ViewGoneExtensions")

package com.carlosefonseca.common.extensions

import android.view.View

var View.isGone: Boolean
    get() = visibility == View.GONE
    set(value) = setGone(value)
