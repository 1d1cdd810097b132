package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.internal.SendingCollector

/**
 * Kind 0 collects the upstream into a SendingCollector wrapping the collector. Kind 1 runs the
 * ChannelFlow's collectTo with the producer scope as receiver.
 */
@OptIn(InternalCoroutinesApi::class)
class ProducerLambda : SuspendLambda, (Any?, Any?) -> Any? {
    val arg: Any?
    val kind: Int
    var receiver: Any? = null
    var label: Int = 0

    /**
     * For this variant the upstream is kept in receiver rather than arg. create copies it across
     * instead of using the receiver passed to create.
     */
    constructor(upstream: Flow<Any?>?, collector: ProducerScope<Any?>?, completion: Continuation<Any?>?) : super(completion) {
        this.kind = 0
        this.receiver = upstream
        arg = collector
    }

    constructor(channelFlow: ChannelFlow?, completion: Continuation<Any?>?) : super(completion) {
        this.kind = 1
        arg = channelFlow
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> (create(p2 as Continuation<Any?>?, p1 as CoroutineScope?) as ProducerLambda).invokeSuspend(Unit)
            else -> (create(p2 as Continuation<Any?>?, p1 as ProducerCoroutine?) as ProducerLambda).invokeSuspend(Unit)
        }
    }

    override fun create(completion: Continuation<Any?>?, receiver: Any?): Continuation<Any?> {
        val argument = arg
        return when (kind) {
            // The receiver passed to create is ignored here, and the stored upstream is reused.
            0 -> ProducerLambda(this.receiver as Flow<Any?>?, argument as ProducerScope<Any?>?, completion)
            else -> ProducerLambda(argument as ChannelFlow?, completion).also {
                it.receiver = receiver
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        var returnValue: Any? = Unit
        val arg = arg
        val coroutineSuspended = COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                // Label 1 means the single suspending call already finished, so the result only
                // goes through throwOnFailure. Any other nonzero label is an invalid resume.
                if (label != 0) {
                    if (label == 1) {
                        throwOnFailure(result)
                        return returnValue
                    }
                    Checks.failWith("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                throwOnFailure(result)
                val upstream: Flow<Any?> = receiver as Flow<Any?>
                val collector = SendingCollector(arg as ProducerScope<Any?>)
                // Set before collecting, so a resume after suspension returns instead of
                // collecting again.
                label = 1
                if (upstream.collect(collector, this) === coroutineSuspended) {
                    returnValue = coroutineSuspended
                }
            }
            else -> {
                if (label != 0) {
                    if (label == 1) {
                        throwOnFailure(result)
                        return returnValue
                    }
                    Checks.failWith("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                throwOnFailure(result)
                val producerScope = receiver as ProducerCoroutine?
                val flow: ChannelFlow = arg as ChannelFlow
                label = 1
                if (flow.collectTo(
                        producerScope,
                        this
                    ) === coroutineSuspended
                ) {
                    returnValue = coroutineSuspended
                }
            }
        }
        return returnValue
    }
}
