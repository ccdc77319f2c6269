package com.zalletra.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.carlosefonseca.common.CFApp
import io.reactivex.Completable
import io.reactivex.Observable

object NetworkObservable {

    private val connectivityManager: ConnectivityManager
        get() = CFApp.storedContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** Whether the active network is connected, and its type name ("WIFI", "MOBILE", ...). */
    @Suppress("DEPRECATION")
    private fun current(): Pair<Boolean, String?> {
        val info = connectivityManager.activeNetworkInfo
        return Pair(info?.isConnected == true, info?.typeName)
    }

    /** The current state at once, then again whenever the default network comes or goes. */
    val networkConnectionObservable: Observable<Pair<Boolean, String?>> = Observable.create<Pair<Boolean, String?>> { emitter ->
        val manager = connectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = emitter.onNext(current())
            override fun onLost(network: Network) = emitter.onNext(current())
        }
        emitter.onNext(current())
        manager.registerDefaultNetworkCallback(callback)
        emitter.setCancellable { manager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()

    /** Completes once the device is connected (at once if it already is). */
    fun withInternetCompletable(): Completable =
            networkConnectionObservable.filter { it.first }.firstOrError().ignoreElement()
}
