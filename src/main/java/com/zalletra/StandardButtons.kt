package com.zalletra

import android.app.Activity
import com.zalletra.app.NavBar

/**
 * The nav bar buttons shared by the screens.
 */
class StandardButtons {
    /** Goes back as the system back key does, so the activity's onBackPressed runs. */
    val backButton = NavBar.ButtonSpec("‹", "Back") { view -> (view.context as Activity).onBackPressed() }
}
