package com.zalletra.places

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object CollectionPlacesAdapter {

    /** Background pool for the place cells' image and rating look-ups. */
    @JvmField
    val EXECUTOR: Executor = Executors.newFixedThreadPool(2) { runnable ->
        Thread(runnable, "CollectionPlaces").apply { isDaemon = true }
    }
}
