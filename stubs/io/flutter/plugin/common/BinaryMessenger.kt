// Stand-in for the Flutter engine: the messenger between the Android side and a Dart side driven by the run.
package io.flutter.plugin.common

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps, per channel name, the Android handler, the Dart handler and the calls Android invoked.
 * Handlers run on the calling thread.
 */
class BinaryMessenger {

    private val androidHandlers = ConcurrentHashMap<String, MethodChannel.MethodCallHandler>()
    private val dartHandlers = ConcurrentHashMap<String, MethodChannel.MethodCallHandler>()
    private val invoked = ConcurrentHashMap<String, MutableList<MethodCall>>()
    private val pending = ConcurrentHashMap<String, Pair<MethodCall, MethodChannel.Result>>()

    /** Names of the channels that have an Android handler. */
    val androidChannels: Set<String>
        get() = androidHandlers.keys.toSet()

    internal fun setAndroidHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) androidHandlers.remove(channel) else androidHandlers[channel] = handler
    }

    /**
     * Records Android's call and hands it to the channel's Dart handler. Without one, as in the
     * engine's channel buffers (one message a channel), the call waits for setDartHandler and
     * displaces an older waiting call, which is answered notImplemented.
     */
    internal fun invokeOnDart(channel: String, call: MethodCall, result: MethodChannel.Result?) {
        invoked.computeIfAbsent(channel) { Collections.synchronizedList(mutableListOf()) }.add(call)
        val reply = result ?: DartReply()
        dartHandlers[channel]?.onMethodCall(call, reply) ?: pending.put(channel, call to reply)?.second?.notImplemented()
    }

    /** The calls Android invoked on [channel], oldest first. */
    fun invokedByAndroid(channel: String): List<MethodCall> =
            invoked[channel]?.let { synchronized(it) { it.toList() } } ?: emptyList()

    /** Sets how the Dart side answers Android's calls on [channel], waiting call first; without one Dart does not answer. */
    fun setDartHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) dartHandlers.remove(channel) else dartHandlers[channel] = handler
        handler?.let { h -> pending.remove(channel)?.let { (call, reply) -> h.onMethodCall(call, reply) } }
    }

    /**
     * Calls [method] on [channel] as Dart would. The reply is filled when the Android handler
     * answers, which may be later than this return. With no Android handler the reply is
     * notImplemented.
     */
    fun callFromDart(channel: String, method: String, arguments: Any? = null): DartReply {
        val reply = DartReply()
        val handler = androidHandlers[channel]
        if (handler == null) {
            reply.notImplemented()
            return reply
        }
        handler.onMethodCall(MethodCall(method, arguments), reply)
        return reply
    }
}

/** One answer to a method call; a second answer throws, as in the engine. */
class DartReply : MethodChannel.Result {

    sealed class Answer {
        data class Success(val value: Any?) : Answer()
        data class Error(val code: String, val message: String?, val details: Any?) : Answer()
        object NotImplemented : Answer()
    }

    @Volatile
    var answer: Answer? = null
        private set

    override fun success(result: Any?) = submit(Answer.Success(result))

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            submit(Answer.Error(errorCode, errorMessage, errorDetails))

    override fun notImplemented() = submit(Answer.NotImplemented)

    @Synchronized
    private fun submit(value: Answer) {
        check(answer == null) { "Reply already submitted" }
        answer = value
    }
}
