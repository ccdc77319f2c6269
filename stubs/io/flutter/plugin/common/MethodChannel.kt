// Stand-in for the Flutter engine: a named channel that passes method calls between Android and Dart.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    /** Sends the call to the Dart side; [callback] gets Dart's answer, if it gives one. */
    @JvmOverloads
    fun invokeMethod(method: String, arguments: Any?, callback: Result? = null) {
        messenger.invokeOnDart(name, MethodCall(method, arguments), callback)
    }

    /** Sets the Android handler of this channel's name; null removes it. */
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setAndroidHandler(name, handler)
    }
}
