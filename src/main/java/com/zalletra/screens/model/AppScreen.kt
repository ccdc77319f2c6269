package com.zalletra.screens.model

/**
 * One screen of an app's configuration, as the server's JSON gives it.
 */
class AppScreen(
    val id: Int = 0,
    val order: Int = 0,
    val type: ScreenType = ScreenType.Unknown,
    val name: String = "",
    val header: String? = null,
    val icon: String? = null,
    val image: String? = null,
    val requireStayToOpen: Boolean = false,
    val views: List<ScreenView> = emptyList()
)
