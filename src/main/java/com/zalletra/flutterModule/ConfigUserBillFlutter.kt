package com.zalletra.flutterModule

/** The user's data the bill screen needs. */
data class ConfigUserBillFlutter(val room: String?, val serverId: Long, val accountId: Long?, val accessToken: String?)
