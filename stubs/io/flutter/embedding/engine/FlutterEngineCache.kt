// Stand-in for the Flutter engine: the process-wide cache of engines by id.
package io.flutter.embedding.engine

import java.util.concurrent.ConcurrentHashMap

class FlutterEngineCache private constructor() {

    private val engines = ConcurrentHashMap<String, FlutterEngine>()

    fun get(engineId: String): FlutterEngine? = engines[engineId]

    /** A null engine removes the id. */
    fun put(engineId: String, engine: FlutterEngine?) {
        if (engine == null) engines.remove(engineId) else engines[engineId] = engine
    }

    companion object {
        private val instance = FlutterEngineCache()

        @JvmStatic
        fun getInstance(): FlutterEngineCache = instance
    }
}
