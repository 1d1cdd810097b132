@file:OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)

package unnamed

import android.app.Activity
import java.util.concurrent.Executor
import java.util.function.Consumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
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

// The short names that the coroutine lambdas use, handed on to kotlin's and kotlinx-coroutines'
// own machinery.

typealias ac = Continuation<Any?>
typealias fc = CoroutineContext
typealias w7 = BufferOverflow
typealias qc = CoroutineStart
typealias rh = Flow<Any?>
typealias sh = FlowCollector<Any?>
typealias tb = ProducerScope<Any?>

fun <E : CoroutineContext.Element> fc.d(key: CoroutineContext.Key<E>): E? = get(key)

fun fc.b(other: fc): fc = plus(other)

/** Collects the flow into the collector, as a call that may suspend on cont. */
fun rh.a(collector: sh, cont: ac): Any? = suspend { collect(collector) }.startCoroutineUninterceptedOrReturn(cont)

object ne {
    val a: fc get() = Dispatchers.Default
}

object d60 {
    val j: CoroutineContext.Key<ContinuationInterceptor> get() = ContinuationInterceptor
}

object oc {
    val COROUTINE_SUSPENDED: Any get() = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}

object nd0 {
    val a: Unit = Unit
}

object b9 {
    /** The buffer size of a channel asked to buffer with no size of its own. */
    const val b = 64
}

object gp {
    /** Throws the exception of a failed result. */
    fun s(result: Any?) {
        if (result is ResultFailure) throw result.exception
    }
}

object uq {
    fun k(message: String) = Checks.failWith(message)

    fun l(message: String) = Checks.failRequirement(message)
}

/** A suspending lambda invoked with two arguments and its continuation. */
interface hl {
    fun d(p1: Any?, p2: Any?): Any?
}

/**
 * The base of the coroutine lambdas: f makes the copy that runs, g runs its body, and a resume
 * runs g again with the result (a failure passed as ResultFailure) and then resumes completion.
 */
abstract class qa0(@JvmField val completion: ac?) : ac {
    override val context: CoroutineContext get() = completion?.context ?: EmptyCoroutineContext

    abstract fun f(completion: ac?, receiver: Any?): ac

    abstract fun g(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = g(result.getOrElse { ResultFailure(it) })
            if (value === oc.COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion!!.resumeWith(outcome)
    }
}

/** A scope that a flow is collected in. */
class b(@JvmField val i: fc)

/** A channel flow: values are sent into a producer scope by d, through a channel of capacity h. */
abstract class u6(@JvmField val h: Int, @JvmField val i: fc?, @JvmField val j: w7?) {
    abstract fun d(scope: o30?, cont: ac): Any?
}

/** A channel of the given capacity that suspends senders when full. */
open class z7(capacity: Int, overflow: w7) : Channel<Any?> by Channel(capacity, overflow) {
    constructor(capacity: Int) : this(capacity, w7.SUSPEND)
}

/** A channel of the given capacity that drops values when full, as overflow says. */
class lb(capacity: Int, overflow: w7?) : z7(capacity, overflow ?: w7.SUSPEND)

/** The producer coroutine: sends into its channel in its own job. */
class o30(context: fc, @JvmField val channel0: z7) : tb, SendChannel<Any?> by channel0 {
    private val job = Job(context[Job])

    override val coroutineContext: fc = context + job

    override val channel: SendChannel<Any?> get() = this

    /** Starts block on receiver, and closes the channel when the block ends. */
    fun K(start: qc, receiver: o30, block: hl) {
        CoroutineScope(coroutineContext).launch(start = start) {
            suspendCoroutineUninterceptedOrReturn<Any?> { block.d(receiver, it) }
        }.invokeOnCompletion { channel0.close(it) }
    }

    fun cancelProducer() {
        job.cancel()
        channel0.cancel()
    }
}

object p70 {
    /** The scope's context joined with the flow's. */
    fun p(context: fc, added: fc?, newCoroutine: Boolean): fc = if (added == null) context else context + added

    /** Emits every value the producer sends into the collector, then cancels the producer. */
    fun m(collector: sh?, producer: o30, consume: Boolean, cont: ac): Any? = suspend {
        try {
            for (value in producer.channel0) collector!!.emit(value)
        } finally {
            if (consume) producer.cancelProducer()
        }
    }.startCoroutineUninterceptedOrReturn(cont)
}

/** A collector that sends each value into the producer scope. */
class f4(private val scope: tb?, kind: Int) : sh {
    override suspend fun emit(value: Any?) {
        scope!!.send(value)
    }
}

/** Holds the window backend that layout changes come from. */
class j20(@JvmField val h: yf0)

/** The window backend: a consumer is registered for an activity and later unregistered. */
interface yf0 {
    fun a(activity: Activity?, executor: Executor, consumer: bk)

    fun b(consumer: bk)
}

/** Runs each task at once, on the calling thread. */
class u30 : Executor {
    override fun execute(command: Runnable) = command.run()
}

/** A consumer that sends what it is given into the producer scope. */
class bk(private val scope: o30?, kind: Int) : Consumer<Any?> {
    override fun accept(value: Any?) {
        scope!!.trySend(value)
    }
}

/** Unregisters the consumer from the tracker's backend. */
class cg0(private val tracker: j20, private val consumer: bk) : () -> Unit {
    override fun invoke() = tracker.h.b(consumer)
}

object xe0 {
    /** Waits until the scope's channel closes or the wait is cancelled, then runs block. */
    fun b(scope: o30?, block: () -> Unit, cont: ac): Any? = suspend {
        try {
            suspendCancellableCoroutine<Unit> { waiting -> scope!!.invokeOnClose { waiting.resume(Unit) } }
        } finally {
            block()
        }
    }.startCoroutineUninterceptedOrReturn(cont)
}
