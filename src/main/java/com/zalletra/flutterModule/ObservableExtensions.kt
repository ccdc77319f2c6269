package com.zalletra.flutterModule

import com.carlosefonseca.common.utils.Log
import com.zalletra.app.EntityConfig
import io.reactivex.Observable

/** Only the Loaded statuses. */
fun Observable<EntityConfig.Status>.mapNotNullAsFoundLoaded(): Observable<EntityConfig.Status.Loaded> =
        ofType(EntityConfig.Status.Loaded::class.java)

/**
 * The first item the observable gives while subscribing (for example a BehaviorSubject's current
 * value), or null if it gives none then or fails (the failure is logged). It never waits.
 */
fun <T : Any> Observable<T>.blockingFirstOrNull(): T? {
    var first: T? = null
    take(1).subscribe({ first = it }, { Log.w("blockingFirstOrNull", it) }).dispose()
    return first
}
