// Stand-in for the carlosefonseca common utility library: RxJava helpers that log.
package com.carlosefonseca.common.extensions

import android.content.pm.ApplicationInfo
import com.carlosefonseca.common.CFApp
import com.carlosefonseca.common.utils.Log
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/** True when the app is a debuggable build. */
val canLog: Boolean
    get() = (CFApp.storedContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

fun <T, R : Any> Observable<T>.mapNotNull(mapper: (T) -> R?): Observable<R> =
    flatMapMaybe { mapper(it)?.let { value -> Maybe.just(value) } ?: Maybe.empty<R>() }

fun <T> Observable<T>.debugLog(tag: String, label: String): Observable<T> =
    doOnNext { Log.d(tag, "$label: $it") }
        .doOnError { Log.w(tag, "$label: error", it) }

/** Subscribes, and after an error logs it and subscribes again a second later. */
fun <T> Observable<T>.subscribeRetryOnError(tag: String, label: String): Disposable =
    doOnError { Log.w(tag, "$label: error, retrying", it) }
        .retryWhen { errors -> errors.delay(1, TimeUnit.SECONDS) }
        .subscribe()

fun <T> Single<T>.subscribeErrors(tag: String, label: String): Disposable =
    subscribe({}, logError(tag, label))

fun Completable.subscribeErrors(tag: String, label: String): Disposable =
    subscribe({}, logError(tag, label))

fun <T> Single<T>.logSubscribe(tag: String, label: String): Single<T> =
    doOnSubscribe { Log.d(tag, "$label: subscribed") }
        .doOnSuccess { Log.d(tag, "$label: success $it") }
        .doOnError { Log.w(tag, "$label: error", it) }

fun logError(tag: String, label: String): Consumer<Throwable> =
    Consumer { Log.w(tag, "$label: error", it) }
