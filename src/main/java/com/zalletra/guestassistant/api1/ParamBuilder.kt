/*
 * Builds the string-valued parameter maps for registering, updating and removing a push token. The
 * update map reuses the register map and adds the token id.
 */
package com.zalletra.guestassistant.api1

/**
 * Request parameters under the keys ApiV2Client reads; every value is a String.
 */
class ParamBuilder(val params: Map<String, Any?>) {

    companion object {

        /** The entity is sent as the accommodation. */
        @JvmStatic
        fun registerPushToken(token: String, userId: Long, lang: String, appId: Long, entityId: Long) = ParamBuilder(mapOf(
            "token" to token,
            "userId" to userId.toString(),
            "selectedlanguagecode" to lang,
            "applicationId" to appId.toString(),
            "accommodationId" to entityId.toString()
        ))

        /**
         * Sends the same keys as registerPushToken plus tokenid; for example, userId 42 goes as
         * "42". The map plus returns a new map.
         */
        @JvmStatic
        fun updatePushToken(id: String, token: String, userId: Long, lang: String, appId: Long, entityId: Long) =
            ParamBuilder(registerPushToken(token, userId, lang, appId, entityId).params + ("tokenid" to id))

        /**
         * Removal sends only the token id and the application id.
         */
        @JvmStatic
        fun unregisterPushToken(id: String, appId: Long) = ParamBuilder(mapOf(
            "tokenid" to id,
            "applicationId" to appId.toString()
        ))
    }

}
