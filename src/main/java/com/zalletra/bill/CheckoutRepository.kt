package com.zalletra.bill

import com.zalletra.services.API
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import retrofit2.http.GET
import retrofit2.http.Query

class CheckoutRepository {

    data class CheckoutStatus(val accountId: Long?, val status: String?)

    interface CheckoutApi {
        @GET("checkout-status")
        fun checkoutStatus(@Query("accountId") accountId: Long?): Single<CheckoutStatus>
    }

    companion object {
        private val statusSubject = BehaviorSubject.create<CheckoutStatus>()

        /** The last checkout status the server answered, shared by every instance. */
        val status: Observable<CheckoutStatus> = statusSubject.hide()
    }

    /**
     * Asks the server for the account's checkout status and publishes it on [status]. A failure
     * leaves the status as it was.
     */
    fun refreshCheckoutStatus(accountId: Long?): Completable =
            API.retrofit.create(CheckoutApi::class.java)
                    .checkoutStatus(accountId)
                    .doOnSuccess { statusSubject.onNext(it) }
                    .ignoreElement()
}
