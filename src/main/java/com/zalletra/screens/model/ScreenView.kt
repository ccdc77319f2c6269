package com.zalletra.screens.model

/**
 * One view (tab) of a screen, as the server's JSON gives it.
 */
class ScreenView(
    val id: Int,
    val type: ViewType,
    val webViewURL: String?,
    val openInBrowser: Boolean?,
    private val tabActive: Boolean,
    private val requireReservation: Boolean,
    private val requireStay: Boolean,
    val links: Links?
) {
    fun activateTab(): Boolean = tabActive

    fun requireReservationToOpenWebView(): Boolean = requireReservation

    fun requireStayToOpenWebView(): Boolean = requireStay

    class Links(val contents: String?)
}
