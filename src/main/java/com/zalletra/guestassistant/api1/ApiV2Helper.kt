package com.zalletra.guestassistant.api1

import io.reactivex.Single

/**
 * Base of the v2 API wrappers: hands each ParamBuilder to the matching ApiV2Client call.
 */
open class ApiV2Helper(private val client: ApiV2Client) {

    protected fun register(params: ParamBuilder): Single<RegisterTokenResponse> = client.createToken(params)

    protected fun update(params: ParamBuilder): Single<RegisterTokenResponse> = client.updateToken(params)

    protected fun unregister(params: ParamBuilder): Single<Unit> = client.deleteToken(params).toSingleDefault(Unit)

}
