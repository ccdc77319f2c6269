package com.zalletra.news

import android.content.Context
import android.content.Intent
import com.zalletra.screens.GenericActivity

/**
 * The news screen, shown by the generic screen.
 */
object NewsIntegration {
    fun intent(context: Context): Intent? =
        Intent(context, GenericActivity::class.java).putExtra(GenericActivity.EXTRA_INTEGRATION, "NEWS")
}
