package com.zalletra.concierge.utils

import bolts.Task
import com.zalletra.services.API
import io.reactivex.Single
import retrofit2.http.GET
import java.util.concurrent.Callable

object Utils {

    private interface ConciergeApi {
        @GET("concierge/status")
        fun status(): Single<ConciergeStatus>
    }

    private class ConciergeStatus(val available: Boolean)

    /**
     * Asks the server whether the concierge service is available. The call runs on the calling
     * thread, so the task is already complete when returned; an unreachable server answers false.
     */
    val isServiceAvailable: Task<Boolean>
        get() = Task.call(Callable {
            API.retrofit.create(ConciergeApi::class.java)
                .status()
                .map { it.available }
                .onErrorReturnItem(false)
                .blockingGet()
        })
}
