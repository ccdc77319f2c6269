// Stand-in for the carlosefonseca common utility library: URL parsing.
package com.carlosefonseca.common.utils

import android.net.Uri

object UrlUtils {

    /** Uri of the trimmed url. */
    fun safelyParseCleanUrl(url: String): Uri = Uri.parse(url.trim())
}
