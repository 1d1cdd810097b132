/*
 * Continuation that stores a resumed result, sets the sign bit in flags, and calls owner.call
 * again with itself so the suspended call can continue.
 */
package unnamed;

public final class ResultContinuation extends BaseContinuation {
    public final CoroutineOwner owner;
    public int flags;
    public Object result;
    public PendingValue input;

    public ResultContinuation(CoroutineOwner owner, BaseContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object handleResult(Object obj) {
        this.result = obj;
        this.flags |= Integer.MIN_VALUE;
        return this.owner.call(null, this);
    }
}
