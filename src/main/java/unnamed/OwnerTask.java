/*
 * startedCount is read at run time, so an activity started after scheduling keeps the owner from
 * stopping; unlike OwnerCallback, no flag is set.
 */
package unnamed;

/** The delayed stop: dispatched only when no activity is started. */
public final class OwnerTask implements Runnable {
    public final AppLifecycleOwner owner;

    public OwnerTask(AppLifecycleOwner owner, int kind) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.startedCount == 0) {
            owner.lifecycleRegistry.handleEvent(LifecycleEvent.ON_STOP);
        }
    }
}
