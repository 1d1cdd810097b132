/*
 * Drives the channel flow lambdas by hand inside runBlocking. It checks how a channel flow's
 * capacity picks its buffer, how a window backend's callback is registered and released around a
 * collection, and how a producer lambda moves upstream values into its scope. collect starts
 * ChannelFlowLambda with the blocking coroutine's context and continuation, as the suspend
 * machinery would.
 */
package unnamed

import android.app.Activity
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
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
    private class Burst(capacity: Int, overflow: BufferOverflow) : ChannelFlow(capacity, null, overflow) {
        var sent = 0

        override fun collectTo(scope: ProducerCoroutine?, cont: Continuation<Any?>): Any? {
            // The cap of 100 makes the loop end even on a channel that never refuses.
            while (sent < 100 && scope!!.trySend(sent).isSuccess) sent++
            return Unit
        }
    }

    private fun collect(flow: ChannelFlow, collector: FlowCollector<Any?>) = runBlocking {
        suspendCoroutineUninterceptedOrReturn<Any?> { ChannelFlowLambda(collector, flow, null, 0)(CoroutineScope(it.context), it) }
    }

    @Test
    fun aChannelFlowIsCollectedThroughTheChannelItsCapacityPicks() {
        // The first value goes straight to the waiting collector; the rest fill the buffer.
        for ((capacity, accepted) in listOf(0 to 1, 3 to 4, -2 to 65, Int.MAX_VALUE to 100)) {
            val flow = Burst(capacity, BufferOverflow.SUSPEND)
            val got = mutableListOf<Any?>()
            collect(flow, FlowCollector { got += it })
            assertEquals("capacity $capacity", accepted, flow.sent)
            // The collector receives every accepted value, in order.
            assertEquals((0 until accepted).toList(), got)
        }
    }

    @Test
    fun aConflatedCapacityTakesOnlyTheDefaultOverflow() {
        // Capacity -1 combined with DROP_LATEST is rejected when collected.
        assertThrows(IllegalArgumentException::class.java) { collect(Burst(-1, BufferOverflow.DROP_LATEST), FlowCollector { }) }
    }

    @Test
    fun aWindowBackendIsForwardedUntilTheCollectionEnds() {
        val backend = object : WindowBackend {
            var registered: SendingConsumer? = null
            var unregistered: SendingConsumer? = null

            override fun registerLayoutChangeCallback(activity: Activity?, executor: Executor, callback: SendingConsumer) {
                registered = callback
                // Delivers one layout at once, on the executor the tracker passes in.
                executor.execute { callback.accept("layout") }
            }

            override fun unregisterLayoutChangeCallback(callback: SendingConsumer) {
                unregistered = callback
            }
        }
        val layouts = object : ChannelFlow(0, null, BufferOverflow.SUSPEND) {
            override fun collectTo(scope: ProducerCoroutine?, cont: Continuation<Any?>) =
                ChannelFlowLambda(WindowInfoTrackerImpl(backend), null, null, 1)(scope, cont)
        }
        val got = mutableListOf<Any?>()
        // The collector throws after the first value to end the collection early.
        val stopped = runCatching { collect(layouts, FlowCollector { got += it; throw IllegalStateException("enough") }) }
        assertEquals("enough", stopped.exceptionOrNull()?.message)
        assertEquals(listOf("layout"), got)
        // Ending the collection with an exception still unregisters the very callback that was
        // registered.
        assertSame(backend.registered, backend.unregistered)
    }

    @Test
    fun aProducerLambdaCollectsItsUpstreamIntoTheScope() {
        // Capacity 10 holds all three values, so the producer never waits for a reader.
        val channel = BufferedChannel(10)
        runBlocking {
            suspendCoroutineUninterceptedOrReturn<Any?> {
                ProducerLambda(flowOf(1, 2, 3), ProducerCoroutine(EmptyCoroutineContext, channel), null)(CoroutineScope(it.context), it)
            }
        }
        // toList reads until the channel is closed, so closing has to come first.
        channel.close()
        assertEquals(listOf(1, 2, 3), runBlocking { channel.toList() })
    }
}
