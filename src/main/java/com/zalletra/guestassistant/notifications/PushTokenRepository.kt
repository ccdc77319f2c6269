package com.zalletra.guestassistant.notifications

import com.zalletra.app.NetworkObservable
import com.zalletra.guestassistant.api1.RegisterTokenResponse
import io.objectbox.Box
import io.reactivex.Single

class PushTokenRepository(val box: Box<PushToken>, val apiv2: NotificationsApiV2) {

    companion object {
        private val TAG: String = PushTokenRepository::class.java.simpleName
    }

    /** Inserts or updates a token.
     *  If the stored token has a server id, it updates it on the server, if not, it registers it on the server.
     *  The result is saved on the db.
     */
    fun registerToken(token: PushToken): Single<PushToken> {
        val serverTokenObservable: Single<RegisterTokenResponse>
        // The stored token at id 1, not the passed token, decides between registering and
        // updating.
        val dbToken = getToken()

        serverTokenObservable = if (dbToken?.serverId == null) {
            apiv2.registerToken(token.token, token.userId, token.appId, token.entityId)
        } else {
            // A missing language is sent as an empty string.
            apiv2.updateToken(dbToken.serverId, token.token, token.userId, token.appId, token.entityId, token.lang ?: "")
        }

        // The server call waits for connectivity to complete. If either fails, nothing is written
        // to the box.
        return NetworkObservable.withInternetCompletable()
                .andThen(serverTokenObservable)
                .map({
                    // The stored copy keeps the passed token's id and takes serverId from the
                    // response.
                    val clonePt = token.copy(serverId=it.id.toString())
                    box.put(clonePt)
                    clonePt
                })
    }

    fun getToken(): PushToken? {
        return box.get(1L)
    }

    fun getPushNotificationId(): String? = getToken()?.serverId

}
