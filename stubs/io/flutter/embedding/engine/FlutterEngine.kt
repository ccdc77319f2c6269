// Stand-in for the Flutter engine: the engine object with its navigation channel and Dart executor.
package io.flutter.embedding.engine

import android.content.Context
import android.os.Looper
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.systemchannels.NavigationChannel

/** Like the engine, it must be built on the main thread. */
class FlutterEngine(context: Context) {

    init {
        check(Looper.myLooper() == Looper.getMainLooper()) { "FlutterEngine must be created on the main thread" }
    }

    private val navigationChannel = NavigationChannel()

    val dartExecutor = DartExecutor()

    fun getNavigationChannel(): NavigationChannel = navigationChannel
}
