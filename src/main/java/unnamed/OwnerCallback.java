/*
 * resumedCount is read when the task runs, not when it is scheduled, so an activity resumed in
 * between cancels the pause.
 */
package unnamed;

/** The delayed pause: dispatched only when no activity is resumed. */
public final class OwnerCallback implements Runnable {
    public final AppLifecycleOwner owner;

    public OwnerCallback(AppLifecycleOwner owner, int kind) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.resumedCount == 0) {
            // The flag is set only when a pause is actually dispatched, and it is set before the
            // dispatch.
            owner.needsResumeDispatch = true;
            owner.lifecycleRegistry.handleEvent(LifecycleEvent.ON_PAUSE);
        }
    }
}
