/*
 * A single-method interface taking a PendingValue and the continuation that resumes afterwards.
 */
package unnamed;

/** The suspending call that a continuation resumes. */
public interface CoroutineOwner {
    Object call(PendingValue input, BaseContinuation continuation);
}
