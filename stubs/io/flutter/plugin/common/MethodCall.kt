// Stand-in for the Flutter engine: a method call sent over a method channel.
package io.flutter.plugin.common

data class MethodCall(val method: String, val arguments: Any?)
