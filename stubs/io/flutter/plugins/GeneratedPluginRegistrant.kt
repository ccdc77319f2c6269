// Stand-in for the Flutter engine: the plugin registrant the Flutter tool generates.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    /** The stand-in Dart side uses no plugins, so there is nothing to register. */
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
    }
}
