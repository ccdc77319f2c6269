package com.zalletra.common

import android.content.Context
import java.io.File

/**
 * The folder of the app's downloaded images.
 */
object ImageCache {

    fun dir(context: Context): File = File(context.cacheDir, "images")

    /** Makes sure the folder exists. */
    fun init(context: Context) {
        dir(context).mkdirs()
    }
}
