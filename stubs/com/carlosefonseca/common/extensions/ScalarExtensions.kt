// Stand-in for the carlosefonseca common utility library: unit conversion of numbers.
@file:JvmName("ScalarExtensions")

package com.carlosefonseca.common.extensions

import com.carlosefonseca.common.utils.ImageUtils
import kotlin.math.roundToInt

/** Pixels for this many dp on the stored context's display. */
fun Int.dp(): Int = (this * ImageUtils.getDensity()).roundToInt()
