// Stand-in for the Flutter engine: launch settings of FlutterActivity.
package io.flutter.embedding.android

class FlutterActivityLaunchConfigs private constructor() {
    enum class BackgroundMode { opaque, transparent }
}
