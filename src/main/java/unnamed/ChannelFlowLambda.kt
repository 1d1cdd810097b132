package unnamed

import android.app.Activity

/**
 * Coroutine body with two variants chosen by kind. Kind 0 builds a channel from a u6 and passes it
 * with arg1 to p70.m. Kind 1 registers an iterator coroutine and then waits in xe0.b.
 */
class ChannelFlowLambda : qa0, hl {
    val arg1: Any?
    val arg2: Any?
    val kind: Int
    var receiver: Any? = null
    var label: Int = 0

    constructor(arg1: Any?, arg2: Any?, completion: ac?, kind: Int) : super(completion) {
        this.kind = kind
        this.arg1 = arg1
        this.arg2 = arg2
    }

    /**
     * Makes a fresh instance bound to p1 and runs it once, with nd0.a as the initial result.
     */
    override fun d(p1: Any?, p2: Any?): Any? {
        val unit = nd0.a
        return when (kind) {
            0 -> (f(p2 as ac?, p1 as b?) as ChannelFlowLambda).g(unit)
            else -> (f(p2 as ac?, p1 as o30?) as ChannelFlowLambda).g(unit)
        }
    }

    /**
     * The receiver is set on the new copy only, so this instance's own label and receiver are
     * never reused.
     */
    override fun f(completion: ac?, receiver: Any?): ac {
        val first = arg1
        val second = arg2
        return when (kind) {
            0 -> ChannelFlowLambda(first as sh?, second as u6?, completion, 0).also {
                it.receiver = receiver
            }
            else -> ChannelFlowLambda(first as j20?, second as Activity?, completion, 1).also {
                it.receiver = receiver
            }
        }
    }

    override fun g(result: Any?): Any? {
        var returnValue: Any? = nd0.a
        val arg2 = arg2
        val coroutineSuspended = oc.COROUTINE_SUSPENDED
        val arg1 = arg1
        when (kind) {
            0 -> {
                if (label == 0) {
                    gp.s(result)
                    val receiver = receiver as b
                    val ch = arg1 as sh?
                    val channelFlow: u6 = arg2 as u6
                    val context = channelFlow.i as fc?
                    val requestedCapacity = channelFlow.h
                    // A requested capacity of -3 is treated as -2, so both take the same branch
                    // below.
                    val capacity = if (requestedCapacity == -3) -2 else requestedCapacity
                    val onBufferOverflow = channelFlow.j as w7?
                    val producerLambda = ProducerLambda(channelFlow, null)
                    // Pick the channel implementation from the capacity and the overflow policy
                    val channel: z7 = when {
                        capacity == -2 -> {
                            when {
                                onBufferOverflow == w7.SUSPEND -> z7(b9.b)
                                else -> lb(1, onBufferOverflow)
                            }
                        }
                        // Capacity -1 accepts only the SUSPEND policy. Any other policy reports an
                        // error and returns null before any producer starts. With SUSPEND it
                        // becomes lb with capacity 1 and DROP_OLDEST.
                        capacity == -1 -> {
                            when {
                                onBufferOverflow != w7.SUSPEND -> {
                                    uq.l("CONFLATED capacity cannot be used with non-default onBufferOverflow")
                                    return null
                                }
                                else -> lb(1, w7.DROP_OLDEST)
                            }
                        }
                        capacity == 0 -> {
                            when {
                                onBufferOverflow == w7.SUSPEND -> z7(0)
                                else -> lb(1, onBufferOverflow)
                            }
                        }
                        // A positive finite capacity keeps its size, and the overflow policy alone
                        // picks z7 or lb. Integer.MAX_VALUE always gets z7, whatever the policy.
                        capacity != Integer.MAX_VALUE -> {
                            when {
                                onBufferOverflow == w7.SUSPEND -> z7(capacity)
                                else -> lb(capacity, onBufferOverflow)
                            }
                        }
                        else -> z7(Integer.MAX_VALUE)
                    }
                    val plus = p70.p(receiver.i, context, true)
                    // ne.a is added only when the combined context is not ne.a itself and has no
                    // d60.j element.
                    val newContext = if (plus !== ne.a && plus.d(d60.j) == null) {
                        plus.b(ne.a)
                    } else {
                        plus
                    }
                    val produceKt = o30(newContext, channel)
                    produceKt.K(qc.ATOMIC, produceKt, producerLambda)
                    // Set before the suspending call, so a resume takes the label 1 path and only
                    // passes the result to gp.s.
                    label = 1
                    if (p70.m(ch, produceKt, true, this) === coroutineSuspended) {
                        returnValue = coroutineSuspended
                    }
                } else {
                    // Any label other than 0 or 1 is a resume before invoke; it is reported and
                    // null is returned.
                    if (label != 1) {
                        uq.k("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    gp.s(result)
                }
                return returnValue
            }
            else -> {
                val channelIterator = arg1 as j20?
                val unregister: Any
                if (label == 0) {
                    gp.s(result)
                    val receiver = receiver as o30?
                    val iteratorCoroutine = bk(receiver, 1)
                    (channelIterator!!.h as yf0).a(arg2 as Activity?, u30(), iteratorCoroutine)
                    // The cg0 built from the iterator and its coroutine is what xe0.b receives
                    // along with the receiver.
                    unregister = cg0(channelIterator, iteratorCoroutine)
                    label = 1
                    if (xe0.b(receiver, unregister, this) === coroutineSuspended) {
                        returnValue = coroutineSuspended
                    }
                } else {
                    if (label != 1) {
                        uq.k("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    gp.s(result)
                }
                return returnValue
            }
        }
    }
}
