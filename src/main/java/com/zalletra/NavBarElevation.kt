package com.zalletra

import com.zalletra.app.NavBar

/**
 * Lifts the nav bar above the content with a small shadow, or lays it flat.
 */
fun NavBar.setElevation(enabled: Boolean) {
    elevation = if (enabled) 4 * resources.displayMetrics.density else 0f
}
