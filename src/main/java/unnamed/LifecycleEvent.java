/*
 * Three events, each paired with the state string that AppLifecycleRegistry adopts when it handles
 * that event.
 */
package unnamed;

public enum LifecycleEvent {
    ON_STOP("CREATED"),
    ON_PAUSE("STARTED"),
    ON_RESUME("RESUMED");

    /** The state the owner is in after this event. */
    public final String state;

    LifecycleEvent(String state) {
        this.state = state;
    }
}
