package com.zalletra.services

/** The entity of the loaded app; null until SplashScreen loads it. */
object EntityRepository {
    var entity: Entity? = null
}
