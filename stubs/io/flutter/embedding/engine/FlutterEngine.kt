// Stand-in for the Flutter engine: the engine object with its navigation channel and Dart executor.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.systemchannels.NavigationChannel

class FlutterEngine(context: Context) {

    private val navigationChannel = NavigationChannel()

    val dartExecutor = DartExecutor()

    fun getNavigationChannel(): NavigationChannel = navigationChannel
}
