package unnamed

import android.app.Activity
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Coroutine body with two variants chosen by kind. Kind 0 builds a channel from a ChannelFlow and
 * passes it with arg1 to emitAll. Kind 1 registers a layout callback and then waits in awaitClose.
 */
class ChannelFlowLambda : SuspendLambda, (Any?, Any?) -> Any? {
    val arg1: Any?
    val arg2: Any?
    val kind: Int
    var receiver: Any? = null
    var label: Int = 0

    constructor(arg1: Any?, arg2: Any?, completion: Continuation<Any?>?, kind: Int) : super(completion) {
        this.kind = kind
        this.arg1 = arg1
        this.arg2 = arg2
    }

    /**
     * Makes a fresh instance bound to p1 and runs it once, with Unit as the initial result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> (create(p2 as Continuation<Any?>?, p1 as CoroutineScope?) as ChannelFlowLambda).invokeSuspend(Unit)
            else -> (create(p2 as Continuation<Any?>?, p1 as ProducerCoroutine?) as ChannelFlowLambda).invokeSuspend(Unit)
        }
    }

    /**
     * The receiver is set on the new copy only, so this instance's own label and receiver are
     * never reused.
     */
    override fun create(completion: Continuation<Any?>?, receiver: Any?): Continuation<Any?> {
        val first = arg1
        val second = arg2
        return when (kind) {
            0 -> ChannelFlowLambda(first as FlowCollector<Any?>?, second as ChannelFlow?, completion, 0).also {
                it.receiver = receiver
            }
            else -> ChannelFlowLambda(first as WindowInfoTrackerImpl?, second as Activity?, completion, 1).also {
                it.receiver = receiver
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        var returnValue: Any? = Unit
        val arg2 = arg2
        val coroutineSuspended = COROUTINE_SUSPENDED
        val arg1 = arg1
        when (kind) {
            0 -> {
                if (label == 0) {
                    throwOnFailure(result)
                    val receiver = receiver as CoroutineScope
                    val ch = arg1 as FlowCollector<Any?>?
                    val channelFlow: ChannelFlow = arg2 as ChannelFlow
                    val context = channelFlow.context
                    val requestedCapacity = channelFlow.capacity
                    // A requested capacity of -3 is treated as -2, so both take the same branch
                    // below.
                    val capacity = if (requestedCapacity == -3) -2 else requestedCapacity
                    val onBufferOverflow = channelFlow.onBufferOverflow
                    val producerLambda = ProducerLambda(channelFlow, null)
                    // Pick the channel implementation from the capacity and the overflow policy
                    val channel: BufferedChannel = when {
                        capacity == -2 -> {
                            when {
                                onBufferOverflow == BufferOverflow.SUSPEND -> BufferedChannel(CHANNEL_DEFAULT_CAPACITY)
                                else -> ConflatedBufferedChannel(1, onBufferOverflow)
                            }
                        }
                        // Capacity -1 accepts only the SUSPEND policy. Any other policy reports an
                        // error and returns null before any producer starts. With SUSPEND it
                        // becomes ConflatedBufferedChannel with capacity 1 and DROP_OLDEST.
                        capacity == -1 -> {
                            when {
                                onBufferOverflow != BufferOverflow.SUSPEND -> {
                                    Checks.failRequirement("CONFLATED capacity cannot be used with non-default onBufferOverflow")
                                    return null
                                }
                                else -> ConflatedBufferedChannel(1, BufferOverflow.DROP_OLDEST)
                            }
                        }
                        capacity == 0 -> {
                            when {
                                onBufferOverflow == BufferOverflow.SUSPEND -> BufferedChannel(0)
                                else -> ConflatedBufferedChannel(1, onBufferOverflow)
                            }
                        }
                        // A positive finite capacity keeps its size, and the overflow policy alone
                        // picks the channel. Integer.MAX_VALUE always gets BufferedChannel, whatever
                        // the policy.
                        capacity != Integer.MAX_VALUE -> {
                            when {
                                onBufferOverflow == BufferOverflow.SUSPEND -> BufferedChannel(capacity)
                                else -> ConflatedBufferedChannel(capacity, onBufferOverflow)
                            }
                        }
                        else -> BufferedChannel(Integer.MAX_VALUE)
                    }
                    val plus = newCoroutineContext(receiver.coroutineContext, context, true)
                    // Dispatchers.Default is added only when the combined context is not
                    // Dispatchers.Default itself and has no ContinuationInterceptor element.
                    val newContext = if (plus !== Dispatchers.Default && plus.get(ContinuationInterceptor) == null) {
                        plus.plus(Dispatchers.Default)
                    } else {
                        plus
                    }
                    val produceKt = ProducerCoroutine(newContext, channel)
                    produceKt.start(CoroutineStart.ATOMIC, produceKt, producerLambda)
                    // Set before the suspending call, so a resume takes the label 1 path and only
                    // passes the result to throwOnFailure.
                    label = 1
                    if (emitAll(ch, produceKt, true, this) === coroutineSuspended) {
                        returnValue = coroutineSuspended
                    }
                } else {
                    // Any label other than 0 or 1 is a resume before invoke; it is reported and
                    // null is returned.
                    if (label != 1) {
                        Checks.failWith("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    throwOnFailure(result)
                }
                return returnValue
            }
            else -> {
                val tracker = arg1 as WindowInfoTrackerImpl?
                val unregister: Any
                if (label == 0) {
                    throwOnFailure(result)
                    val receiver = receiver as ProducerCoroutine?
                    val listener = SendingConsumer(receiver, 1)
                    tracker!!.windowBackend.registerLayoutChangeCallback(arg2 as Activity?, DirectExecutor(), listener)
                    // The UnregisterLayoutCallback built from the tracker and its listener is what
                    // awaitClose receives along with the receiver.
                    unregister = UnregisterLayoutCallback(tracker, listener)
                    label = 1
                    if (awaitClose(receiver, unregister, this) === coroutineSuspended) {
                        returnValue = coroutineSuspended
                    }
                } else {
                    if (label != 1) {
                        Checks.failWith("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    throwOnFailure(result)
                }
                return returnValue
            }
        }
    }
}
