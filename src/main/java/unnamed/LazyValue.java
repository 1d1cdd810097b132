/*
 * A memoizing wrapper around one Supplier.
 */
package unnamed;

import java.util.function.Supplier;

/** Makes its value on the first get() and keeps it. */
public final class LazyValue {
    private Supplier<?> factory;
    private Object value;

    public LazyValue(Supplier<?> factory) {
        this.factory = factory;
    }

    public Object get() {
        if (factory != null) {
            value = factory.get();
            // Clearing factory marks the value as made, so even a null result is kept and the
            // supplier runs at most once.
            factory = null;
        }
        return value;
    }
}
