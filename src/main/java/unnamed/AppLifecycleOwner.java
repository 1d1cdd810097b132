/*
 * Keeps one process-wide lifecycle owner that counts resumed and started activities and passes
 * lifecycle events to its own registry. A resume event goes out only when the resumed count goes
 * from zero to one while a resume dispatch is still needed.
 */
package unnamed;

import android.os.Handler;

public final class AppLifecycleOwner implements LifecycleHolder {
    public static final AppLifecycleOwner instance = new AppLifecycleOwner();
    public int resumedCount;
    public int startedCount;
    public Handler delayHandler = null;
    public boolean needsResumeDispatch = true;
    public boolean needsPauseDispatch = true;
    public final AppLifecycleRegistry lifecycleRegistry = new AppLifecycleRegistry(this);
    public final OwnerTask delayedStopRunnable = new OwnerTask(this, 6);
    public final OwnerCallback delayedPauseRunnable = new OwnerCallback(this, 7);

    public final void activityResumed() {
        int i = this.resumedCount + 1;
        this.resumedCount = i;
        // Only the step from zero to one resumed activities matters; later resumes just raise the
        // count.
        if (i == 1) {
            if (this.needsResumeDispatch) {
                this.lifecycleRegistry.handleEvent(LifecycleEvent.ON_RESUME);
                this.needsResumeDispatch = false;
                return;
            }
            // Otherwise a delayed pause may still be queued on the handler, and removing it keeps
            // the owner resumed without sending a new event.
            Handler handler = this.delayHandler;
            handler.removeCallbacks(this.delayedPauseRunnable);
        }
    }

    @Override
    public final AppLifecycleRegistry getLifecycle() {
        return this.lifecycleRegistry;
    }
}
