/*
 * Wraps the inherited register, update and unregister helpers for push tokens. Each method packs
 * its arguments with ParamBuilder and returns the resulting Single. Registration reads the
 * language from the lang supplier at call time, while an update takes the language as an argument.
 */
package com.zalletra.guestassistant.notifications

import com.zalletra.guestassistant.api1.ApiV2Client
import com.zalletra.guestassistant.api1.ApiV2Helper
import com.zalletra.guestassistant.api1.ParamBuilder
import com.zalletra.guestassistant.api1.RegisterTokenResponse
import io.reactivex.Single

class NotificationsApiV2(client: ApiV2Client, val lang: () -> String) : ApiV2Helper(client) {

    fun registerToken(token: String, userId: Long, appId: Long, entityId: Long): Single<RegisterTokenResponse> {
        return register(ParamBuilder.registerPushToken(token, userId, lang(), appId, entityId))
    }

    fun updateToken(id: String, token: String, userId: Long, appId: Long, entityId: Long, lang: String): Single<RegisterTokenResponse> {
        return update(ParamBuilder.updatePushToken(id, token, userId, lang, appId, entityId))
    }

    fun unregisterToken(tokenId: String, appId: Long): Single<Unit> {
        return unregister(ParamBuilder.unregisterPushToken(tokenId, appId))
    }

}
