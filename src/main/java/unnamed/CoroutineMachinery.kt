/*
 * Lets compiled coroutine lambdas and callback-driven flows run on kotlin and kotlinx-coroutines
 * through explicit continuations. Each entry point takes a Continuation and returns either a value
 * or COROUTINE_SUSPENDED. It does this by starting a suspend block with
 * startCoroutineUninterceptedOrReturn, which runs the block at once on the calling thread. A
 * ProducerCoroutine owns a BufferedChannel, and a SendingConsumer registered with a WindowBackend
 * pushes callback values into it. emitAll drains those values into a FlowCollector, awaitClose
 * waits for the channel to close, and UnregisterLayoutCallback, shaped as the block awaitClose
 * runs, removes that consumer again. Failures travel as ResultFailure values, which throwOnFailure
 * rethrows.
 */
@file:OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)

package unnamed

import android.app.Activity
import java.util.concurrent.Executor
import java.util.function.Consumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

// The coroutine machinery that the lambdas use and that kotlin and kotlinx-coroutines keep to
// themselves, handed on to their public API.

/** The buffer size of a channel asked to buffer with no size of its own. */
const val CHANNEL_DEFAULT_CAPACITY = 64

/** Throws the exception of a failed result. */
fun throwOnFailure(result: Any?) {
    // SuspendLambda.resumeWith hands failures to invokeSuspend in this form; any other value, null
    // included, passes through untouched.
    if (result is ResultFailure) throw result.exception
}

/** Collects the flow into the collector, as a call that may suspend on cont. */
fun Flow<Any?>.collect(collector: FlowCollector<Any?>, cont: Continuation<Any?>): Any? =
    suspend { collect(collector) }.startCoroutineUninterceptedOrReturn(cont)

/**
 * The base of the coroutine lambdas: create makes the copy that runs, invokeSuspend runs its body,
 * and a resume runs invokeSuspend again with the result (a failure passed as ResultFailure) and
 * then resumes completion.
 */
abstract class SuspendLambda(@JvmField val completion: Continuation<Any?>?) : Continuation<Any?> {
    // With no completion the context is EmptyCoroutineContext, which has no dispatcher and no Job.
    override val context: CoroutineContext get() = completion?.context ?: EmptyCoroutineContext

    abstract fun create(completion: Continuation<Any?>?, receiver: Any?): Continuation<Any?>

    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            // A failed Result is wrapped as a ResultFailure instead of being thrown, so the body
            // receives it as an ordinary value and rethrows it itself through throwOnFailure.
            val value = invokeSuspend(result.getOrElse { ResultFailure(it) })
            // Suspending leaves completion untouched; the body is resumed again later, and only
            // its final value or exception reaches completion.
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // A run must have a completion by the time its body finishes; a lambda built with a null
        // completion throws NullPointerException here.
        completion!!.resumeWith(outcome)
    }
}

/** A channel flow: values are sent into a producer scope by collectTo, through a channel of the given capacity. */
abstract class ChannelFlow(
    @JvmField val capacity: Int,
    @JvmField val context: CoroutineContext?,
    @JvmField val onBufferOverflow: BufferOverflow?
) {
    abstract fun collectTo(scope: ProducerCoroutine?, cont: Continuation<Any?>): Any?
}

/** A channel of the given capacity that suspends senders when full. */
open class BufferedChannel(capacity: Int, overflow: BufferOverflow) : Channel<Any?> by Channel(capacity, overflow) {
    /**
     * The one-argument form keeps the suspend-when-full behaviour.
     */
    constructor(capacity: Int) : this(capacity, BufferOverflow.SUSPEND)
}

/** A channel of the given capacity that drops values when full, as overflow says. */
class ConflatedBufferedChannel(capacity: Int, overflow: BufferOverflow?) :
    BufferedChannel(capacity, overflow ?: BufferOverflow.SUSPEND)

/** The producer coroutine: sends into its channel in its own job. */
class ProducerCoroutine(context: CoroutineContext, @JvmField val channel0: BufferedChannel) :
    ProducerScope<Any?>, SendChannel<Any?> by channel0 {
    /**
     * Job(context[Job]) makes a child of the scope's Job when there is one, so cancelling the
     * outer scope stops the producer, while cancelProducer stops only this child.
     */
    private val job = Job(context[Job])

    /**
     * Adding job last replaces any Job already in context, so coroutines launched from here become
     * children of the producer's job.
     */
    override val coroutineContext: CoroutineContext = context + job

    /**
     * The channel is the producer itself, and its SendChannel calls delegate to channel0.
     */
    override val channel: SendChannel<Any?> get() = this

    /** Starts block on receiver, and closes the channel when the block ends. */
    fun start(start: CoroutineStart, receiver: ProducerCoroutine, block: (Any?, Any?) -> Any?) {
        // When the launched coroutine ends, normally, by failure or by cancellation, channel0 is
        // closed with that cause (null on a normal end), which is what ends the loop in emitAll.
        CoroutineScope(coroutineContext).launch(start = start) {
            // The launched coroutine's continuation becomes block's second argument, so block is
            // called as (receiver, continuation) like a compiled suspend lambda and may return
            // COROUTINE_SUSPENDED.
            suspendCoroutineUninterceptedOrReturn<Any?> { block(receiver, it) }
        }.invokeOnCompletion { channel0.close(it) }
    }

    fun cancelProducer() {
        // The job is cancelled before the channel; cancelling channel0 also discards buffered
        // values and wakes anyone waiting to send or receive.
        job.cancel()
        channel0.cancel()
    }
}

/** The scope's context joined with the flow's. */
fun newCoroutineContext(context: CoroutineContext, added: CoroutineContext?, newCoroutine: Boolean): CoroutineContext =
    if (added == null) context else context + added

/** Emits every value the producer sends into the collector, then cancels the producer. */
fun emitAll(collector: FlowCollector<Any?>?, producer: ProducerCoroutine, consume: Boolean, cont: Continuation<Any?>): Any? =
    suspend {
        try {
            // The loop runs until channel0 is closed, and a close with a cause rethrows that cause
            // here; collector must be non-null.
            for (value in producer.channel0) collector!!.emit(value)
        } finally {
            // The finally block runs on a normal end, on failure and on cancellation of the
            // collector, so with consume the producer never outlives its collector.
            if (consume) producer.cancelProducer()
        }
    }.startCoroutineUninterceptedOrReturn(cont)

/** Holds the window backend that layout changes come from. */
class WindowInfoTrackerImpl(@JvmField val windowBackend: WindowBackend)

/** The window backend: a callback is registered for an activity and later unregistered. */
interface WindowBackend {
    fun registerLayoutChangeCallback(activity: Activity?, executor: Executor, callback: SendingConsumer)

    fun unregisterLayoutChangeCallback(callback: SendingConsumer)
}

/** Runs each task at once, on the calling thread. */
class DirectExecutor : Executor {
    /**
     * Exceptions from the task reach the caller of execute directly.
     */
    override fun execute(command: Runnable) = command.run()
}

/** A consumer that sends what it is given into the producer scope. */
class SendingConsumer(private val scope: ProducerCoroutine?, kind: Int) : Consumer<Any?> {
    override fun accept(value: Any?) {
        // trySend never blocks the backend's thread, and its result is ignored, so a value the
        // channel refuses, because it is closed or full under SUSPEND, is dropped.
        scope!!.trySend(value)
    }
}

/** Unregisters the callback from the tracker's backend. */
class UnregisterLayoutCallback(private val tracker: WindowInfoTrackerImpl, private val callback: SendingConsumer) : () -> Unit {
    override fun invoke() = tracker.windowBackend.unregisterLayoutChangeCallback(callback)
}

/** Waits until the scope's channel closes or the wait is cancelled, then runs block. */
fun awaitClose(scope: ProducerCoroutine?, block: () -> Unit, cont: Continuation<Any?>): Any? = suspend {
    try {
        // The handler runs once the channel closes, or at once if it is already closed; a
        // SendChannel accepts only one invokeOnClose handler.
        suspendCancellableCoroutine<Unit> { waiting -> scope!!.invokeOnClose { waiting.resume(Unit) } }
    } finally {
        // Because block sits in finally, it also runs when the wait is cancelled, so the cleanup
        // happens on every path.
        block()
    }
}.startCoroutineUninterceptedOrReturn(cont)
