package unnamed

import android.app.Activity
import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class CoroutineLambdasTest {
    /** A channel flow whose producer sends without suspending until its channel refuses. */
    private class Burst(capacity: Int, overflow: w7) : u6(capacity, null, overflow) {
        var sent = 0

        override fun d(scope: o30?, cont: ac): Any? {
            while (sent < 100 && scope!!.trySend(sent).isSuccess) sent++
            return Unit
        }
    }

    private fun collect(flow: u6, collector: sh) = runBlocking {
        suspendCoroutineUninterceptedOrReturn<Any?> { ChannelFlowLambda(collector, flow, null, 0).d(b(it.context), it) }
    }

    @Test
    fun aChannelFlowIsCollectedThroughTheChannelItsCapacityPicks() {
        // The first value goes straight to the waiting collector; the rest fill the buffer.
        for ((capacity, accepted) in listOf(0 to 1, 3 to 4, -2 to 65, Int.MAX_VALUE to 100)) {
            val flow = Burst(capacity, w7.SUSPEND)
            val got = mutableListOf<Any?>()
            collect(flow, FlowCollector { got += it })
            assertEquals("capacity $capacity", accepted, flow.sent)
            assertEquals((0 until accepted).toList(), got)
        }
    }

    @Test
    fun aConflatedCapacityTakesOnlyTheDefaultOverflow() {
        assertThrows(IllegalArgumentException::class.java) { collect(Burst(-1, w7.DROP_LATEST), FlowCollector { }) }
    }

    @Test
    fun aWindowBackendIsForwardedUntilTheCollectionEnds() {
        val backend = object : yf0 {
            var registered: bk? = null
            var unregistered: bk? = null

            override fun a(activity: Activity?, executor: Executor, consumer: bk) {
                registered = consumer
                executor.execute { consumer.accept("layout") }
            }

            override fun b(consumer: bk) {
                unregistered = consumer
            }
        }
        val layouts = object : u6(0, null, w7.SUSPEND) {
            override fun d(scope: o30?, cont: ac) = ChannelFlowLambda(j20(backend), null, null, 1).d(scope, cont)
        }
        val got = mutableListOf<Any?>()
        val stopped = runCatching { collect(layouts, FlowCollector { got += it; throw IllegalStateException("enough") }) }
        assertEquals("enough", stopped.exceptionOrNull()?.message)
        assertEquals(listOf("layout"), got)
        assertSame(backend.registered, backend.unregistered)
    }

    @Test
    fun aProducerLambdaCollectsItsUpstreamIntoTheScope() {
        val channel = z7(10)
        runBlocking {
            suspendCoroutineUninterceptedOrReturn<Any?> {
                ProducerLambda(flowOf(1, 2, 3), o30(EmptyCoroutineContext, channel), null).d(b(it.context), it)
            }
        }
        channel.close()
        assertEquals(listOf(1, 2, 3), runBlocking { channel.toList() })
    }
}
