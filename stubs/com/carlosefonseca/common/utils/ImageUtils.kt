// Stand-in for the carlosefonseca common utility library: display metrics.
package com.carlosefonseca.common.utils

import com.carlosefonseca.common.CFApp

object ImageUtils {

    fun getDensity(): Float = CFApp.storedContext.resources.displayMetrics.density
}
