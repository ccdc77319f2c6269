/*
 * Keeps one app-wide loading status for the entity, starting at Loading. Loaders such as
 * SplashScreen push Error or Loaded through publish. Readers either subscribe to status or read
 * blockingGet synchronously.
 */
package com.zalletra.app

import com.zalletra.services.Entity
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The loading state of the current app's entity (the hotel or venue) and its settings.
 */
object EntityConfig {

    /**
     * Replays the latest status to each new subscriber, so a late observer still sees the current
     * one.
     */
    private val subject = BehaviorSubject.createDefault<Status>(Status.Loading)

    /**
     * hide stops callers from pushing values, so publish is the only way in.
     */
    val status: Observable<Status> = subject.hide()

    /** The current value when it is loaded, else null. */
    val blockingGet: Status.Loaded?
        get() = subject.value as? Status.Loaded

    /**
     * Any thread may call this, and observers receive the status on the calling thread.
     */
    fun publish(status: Status) = subject.onNext(status)

    sealed class Status {
        object Loading : Status()
        class Error(val error: Throwable) : Status()
        // blockingGet returns only this case; Loading and Error give null.
        class Loaded(val appId: Long, val config: AppInfo, val entity: Entity, val settings: EntitySettings) : Status()
    }
}

class AppInfo(val entityId: Int)

class EntitySettings(
    val additionalConfigs: Map<String, Any?> = emptyMap(),
    val appConfig: AppConfig = AppConfig()
)

class AppConfig(
    val hasDynamicLinksForCheckInOnline: Boolean? = null,
    val additionalConfigs: Map<String, Any?>? = null,
    val checkInTime: String? = null,
    val checkInType: String? = null,
    val noniusTenant: String? = null,
    val roomControl: Boolean? = null,
    val currency: String? = null,
    val timezone: String? = null,
    val pressReaderConfiguration: Any? = null,
    val membership: Any? = null,
    val backendNonius: Boolean? = null,
    val billItemHasTime: Boolean? = null,
    val hasExpressCheckout: Boolean? = null,
    val useTransactionsOnExpressCheckOut: Boolean? = null,
    val airports: List<Airport>? = null,
    val posConfig: PosConfig? = null
)

class Airport(val iata: String)

class PosConfig(val version: String?)
