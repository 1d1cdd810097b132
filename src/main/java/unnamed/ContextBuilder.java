/*
 * A mutable holder for a PriorityLevel, which is null until assigned.
 */
package unnamed;

/** Builds a TransportContext; builder() sets its priority. */
public final class ContextBuilder {
    public PriorityLevel priority;

    public ContextBuilder(int kind) {
    }
}
