package unnamed

/**
 * Kind 0 collects the upstream into an f4 wrapping the collector. Kind 1 runs the u6's d with the
 * producer scope as receiver.
 */
class ProducerLambda : qa0, hl {
    val arg: Any?
    val kind: Int
    var receiver: Any? = null
    var label: Int = 0

    /**
     * For this variant the upstream is kept in receiver rather than arg. f copies it across
     * instead of using the receiver passed to f.
     */
    constructor(upstream: rh?, collector: tb?, completion: ac?) : super(completion) {
        this.kind = 0
        this.receiver = upstream
        arg = collector
    }

    constructor(channelFlow: u6?, completion: ac?) : super(completion) {
        this.kind = 1
        arg = channelFlow
    }

    override fun d(p1: Any?, p2: Any?): Any? {
        val unit = nd0.a
        return when (kind) {
            0 -> (f(p2 as ac?, p1 as b?) as ProducerLambda).g(unit)
            else -> (f(p2 as ac?, p1 as o30?) as ProducerLambda).g(unit)
        }
    }

    override fun f(completion: ac?, receiver: Any?): ac {
        val argument = arg
        return when (kind) {
            // The receiver passed to f is ignored here, and the stored upstream is reused.
            0 -> ProducerLambda(this.receiver as rh?, argument as tb?, completion)
            else -> ProducerLambda(argument as u6?, completion).also {
                it.receiver = receiver
            }
        }
    }

    override fun g(result: Any?): Any? {
        var returnValue: Any? = nd0.a
        val arg = arg
        val coroutineSuspended = oc.COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                // Label 1 means the single suspending call already finished, so the result only
                // goes through gp.s. Any other nonzero label is an invalid resume.
                if (label != 0) {
                    if (label == 1) {
                        gp.s(result)
                        return returnValue
                    }
                    uq.k("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                gp.s(result)
                val upstream: rh = receiver as rh
                val collector = f4(arg as tb?, 6)
                // Set before collecting, so a resume after suspension returns instead of
                // collecting again.
                label = 1
                if (upstream.a(collector, this) === coroutineSuspended) {
                    returnValue = coroutineSuspended
                }
            }
            else -> {
                if (label != 0) {
                    if (label == 1) {
                        gp.s(result)
                        return returnValue
                    }
                    uq.k("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                gp.s(result)
                val producerScope = receiver as o30?
                val flow: u6 = arg as u6
                label = 1
                if (flow.d(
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
