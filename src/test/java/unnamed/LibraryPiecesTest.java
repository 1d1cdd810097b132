/*
 * Pins small behaviours of library classes: a transport context's equality and text, the fields an
 * encoder writes, a one-value encoder context, a lifecycle owner's first resume, a node iterator
 * under removal, and a continuation that stores its result. Each test builds its object directly
 * and checks its state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class LibraryPiecesTest {
    @Test
    public void transportContextsAreEqualByNameExtrasAndPriority() {
        TransportContext first = new TransportContext("cct", new byte[]{1, 2}, PriorityLevel.DEFAULT);
        TransportContext same = new TransportContext("cct", new byte[]{1, 2}, PriorityLevel.DEFAULT);
        // The extras arrays are distinct objects, so equality and hashCode depend on their
        // contents.
        assertEquals(first, same);
        assertEquals(first.hashCode(), same.hashCode());
        assertNotEquals(first, new TransportContext("cct", new byte[]{3}, PriorityLevel.DEFAULT));
        assertEquals("TransportContext(cct, DEFAULT, AQI=)", first.toString());
        // A fresh builder starts with the default priority.
        assertEquals(PriorityLevel.DEFAULT, TransportContext.builder().priority);
    }

    @Test
    public void theClientInfoEncoderWritesTheFirebaseClientType() throws Exception {
        Map<String, Object> written = new LinkedHashMap<>();
        AndroidClientInfoEncoder.INSTANCE.encode(new AutoClientInfo("android info"), (EncoderOutput) (key, value) -> written.put(key.name, value));
        // The LinkedHashMap keeps write order, so the client type is written before the client
        // info.
        assertEquals("{clientType=ANDROID_FIREBASE, androidClientInfo=android info}", written.toString());
    }

    @Test
    public void aValueEncoderContextWritesOneValueOnly() throws Exception {
        Map<String, Object> written = new LinkedHashMap<>();
        ValueEncoderContext context = new ValueEncoderContext(new FieldWriter() {
            @Override
            public void writeInt(FieldKey key, int value, boolean inline) {
                written.put("int", value);
            }

            @Override
            public void writeString(FieldKey key, String value, boolean inline) {
                written.put("string", value);
            }
        });
        // A boolean goes through writeInt as 1.
        context.encodeBoolean(true);
        // A second value in the same context is refused and writes nothing.
        assertThrows(EncodeException.class, () -> context.encodeString("second"));
        assertEquals("{int=1}", written.toString());
    }

    @Test
    public void theFirstResumeResumesTheOwnerOnce() {
        AppLifecycleOwner owner = new AppLifecycleOwner();
        owner.activityResumed();
        assertEquals("RESUMED", owner.getLifecycle().state);
        owner.getLifecycle().handleEvent(LifecycleEvent.ON_PAUSE);
        owner.activityResumed();
        // Only the first resume moves the owner to RESUMED; after a pause, a later resume leaves
        // it STARTED.
        assertEquals("STARTED", owner.getLifecycle().state);
    }

    @Test
    public void aNodeIteratorStaysRightWhenEntriesAreRemoved() {
        LinkedEntry a = new LinkedEntry();
        LinkedEntry b = new LinkedEntry();
        LinkedEntry c = new LinkedEntry();
        a.next = b;
        b.previous = a;
        b.next = c;
        c.previous = b;
        NodeIterator forward = new NodeIterator(a, c, 0);
        assertSame(a, forward.next());
        // Removing b, the node next in line, before relinking makes next jump straight to c.
        forward.onNodeRemoved(b);
        a.next = c;
        c.previous = a;
        assertSame(c, forward.next());
        assertFalse(forward.hasNext());

        NodeIterator backward = new NodeIterator(c, a, 1);
        // Built with 1, the iterator starts at c; removing a, its other end, leaves c as the only
        // node it returns.
        backward.onNodeRemoved(a);
        assertSame(c, backward.next());
        assertFalse(backward.hasNext());
    }

    @Test
    public void aResultContinuationKeepsTheResultAndCallsItsOwnerAgain() {
        ResultContinuation continuation = new ResultContinuation((input, again) -> again, null);
        // The handler returns its second argument, which is the continuation itself, and
        // handleResult passes that back.
        assertSame(continuation, continuation.handleResult("value"));
        assertEquals("value", continuation.result);
        // Handling a result leaves flags negative.
        assertTrue(continuation.flags < 0);
    }
}
