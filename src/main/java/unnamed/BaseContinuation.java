/*
 * Links steps into a chain through the final completion field, which is fixed at construction;
 * each subclass supplies handleResult.
 */
package unnamed;

/** A step of a suspended call that is resumed with a result and then hands on to its completion. */
public abstract class BaseContinuation {
    public final BaseContinuation completion;

    public BaseContinuation(BaseContinuation completion) {
        this.completion = completion;
    }

    public abstract Object handleResult(Object result);
}
