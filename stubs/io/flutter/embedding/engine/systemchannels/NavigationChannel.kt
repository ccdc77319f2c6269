// Stand-in for the Flutter engine: the navigation channel, recording the routes the app sends.
package io.flutter.embedding.engine.systemchannels

import java.util.Collections

class NavigationChannel {

    private var initial: String? = null
    private val routes = Collections.synchronizedList(mutableListOf<String>())

    val initialRoute: String?
        get() = initial

    /** Routes pushed onto the Dart navigator, oldest first. */
    val pushedRoutes: List<String>
        get() = synchronized(routes) { routes.toList() }

    /** The route on top of the navigator. */
    val currentRoute: String?
        get() = pushedRoutes.lastOrNull() ?: initial

    fun setInitialRoute(initialRoute: String) {
        initial = initialRoute
    }

    fun pushRoute(route: String) {
        routes.add(route)
    }
}
