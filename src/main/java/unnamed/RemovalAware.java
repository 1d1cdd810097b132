package unnamed;

/** Told when an entry leaves the list it walks. */
public abstract class RemovalAware {
    public abstract void onNodeRemoved(LinkedEntry entry);
}
