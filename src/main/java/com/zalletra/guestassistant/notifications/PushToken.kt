/*
 * Push token record stored with ObjectBox. Equality and hashing use only token, appId and userId,
 * so tokens that differ just in entityId, lang, serverId or id compare equal.
 */
package com.zalletra.guestassistant.notifications

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class PushToken(
        @Id var id: Long,
        val token: String,
        val appId: Long,
        val entityId: Long,
        val userId: Long,
        val lang: String?,
        val serverId: String?) {
    /**
     * Every token built this way gets id 1, the key the repository reads back with get(1L). It
     * starts with a null serverId.
     */
    constructor(token: String, appId: Long, entityId: Long, userId: Long, lang: String) :
        this(1, token, appId, entityId, userId, lang, null)

    fun isValid() = appId > 0 && entityId > 0

    override fun equals(other: Any?): Boolean {
        return other is PushToken && this.token == other.token && this.appId == other.appId && this.userId == other.userId
    }

    override fun hashCode(): Int {
        return 31 * (31 * token.hashCode() + appId.hashCode()) + userId.hashCode()
    }

}
