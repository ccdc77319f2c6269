// Stand-in for the Flutter engine: the Dart executor, holding the entrypoint and the messenger.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {

    val binaryMessenger = BinaryMessenger()

    var entrypoint: DartEntrypoint? = null
        private set

    val isExecutingDart: Boolean
        get() = entrypoint != null

    /** Runs once; later calls are ignored, as in the engine. */
    fun executeDartEntrypoint(dartEntrypoint: DartEntrypoint) {
        if (entrypoint == null) entrypoint = dartEntrypoint
    }

    data class DartEntrypoint(val pathToBundle: String, val dartEntrypointFunctionName: String) {
        companion object {
            @JvmStatic
            fun createDefault() = DartEntrypoint("flutter_assets", "main")
        }
    }
}
