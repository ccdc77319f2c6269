/*
 * Builds push-token registrations from five app-wide sources and sends each new valid one to the
 * repository. combineLatest emits only after every source has produced a value, then again
 * whenever any source changes. observe() must run before disposable is read.
 */
package com.zalletra.app

import com.carlosefonseca.common.extensions.debugLog
import com.carlosefonseca.common.extensions.mapNotNull
import com.carlosefonseca.common.extensions.subscribeRetryOnError
import com.zalletra.guestassistant.notifications.PushToken
import com.zalletra.guestassistant.notifications.PushTokenRepository
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

object PushTokenUpdater : KoinComponent {

    private val TAG = PushTokenUpdater::class.java.simpleName
    private val repo: PushTokenRepository by inject()

    /**
     * The appId and entityId streams skip every status except Loaded, so nothing is emitted until
     * configuration has loaded. distinctUntilChanged drops a PushToken that equals the previous
     * one.
     */
    val combineLatest: Observable<PushToken> = Observables.combineLatest(
            AppObservables.fcmTokenSubject,
            EntityConfig.status.mapNotNull { it as? EntityConfig.Status.Loaded }.map { it.appId },
            EntityConfig.status.mapNotNull { it as? EntityConfig.Status.Loaded }.map { it.config.entityId.toLong() },
            AppObservables.user.map { it.serverId },
            AppObservables.currentLanguage.map { it.code }) { token, appId, entityId, userId, lang -> PushToken(token, appId, entityId, userId, lang) }
            .distinctUntilChanged()

    lateinit var disposable: Disposable

    /**
     * Invalid tokens are dropped first. flatMapSingle then starts one registerToken call per
     * remaining token without waiting for earlier calls to finish.
     */
    fun observe() {
        disposable = combineLatest
                .debugLog(TAG, "registerToken-Before")
                .filter { it.isValid() }
                .flatMapSingle { repo.registerToken(it) }
                .debugLog(TAG, "registerToken-After")
                .subscribeRetryOnError(TAG, "registerToken-Subs")
    }

}
