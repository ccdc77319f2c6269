// Stand-in for the Flutter engine: the activity that shows a cached engine, here its current route as text.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import io.flutter.embedding.engine.FlutterEngineCache

open class FlutterActivity : Activity() {

    lateinit var routeView: TextView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engineId = intent.getStringExtra(EXTRA_CACHED_ENGINE_ID)
        // When the intent has no cached engine id, this stub throws, whereas Flutter's
        // FlutterActivity starts an engine of its own.
        val engine = engineId?.let { FlutterEngineCache.getInstance().get(it) }
                ?: throw IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '$engineId'")
        if (intent.getStringExtra(EXTRA_BACKGROUND_MODE) == FlutterActivityLaunchConfigs.BackgroundMode.transparent.name) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Flutter's FlutterActivity shows the engine's Dart UI in a FlutterView, but this stub
        // shows only a TextView with the navigation channel's current route, or "/" when there is
        // none.
        routeView = TextView(this).apply { text = engine.getNavigationChannel().currentRoute ?: "/" }
        setContentView(routeView)
    }

    class CachedEngineIntentBuilder(private val cachedEngineId: String) {
        private var backgroundMode = FlutterActivityLaunchConfigs.BackgroundMode.opaque

        fun backgroundMode(backgroundMode: FlutterActivityLaunchConfigs.BackgroundMode): CachedEngineIntentBuilder {
            this.backgroundMode = backgroundMode
            return this
        }

        fun build(context: Context): Intent = Intent(context, FlutterActivity::class.java)
                .putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId)
                .putExtra(EXTRA_BACKGROUND_MODE, backgroundMode.name)
    }

    companion object {
        const val EXTRA_CACHED_ENGINE_ID = "cached_engine_id"
        const val EXTRA_BACKGROUND_MODE = "background_mode"

        @JvmStatic
        fun withCachedEngine(cachedEngineId: String) = CachedEngineIntentBuilder(cachedEngineId)
    }
}
