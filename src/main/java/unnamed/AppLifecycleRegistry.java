/*
 * Keeps one state string, INITIALIZED at first, which each handled event replaces with its own
 * state without checking the transition.
 */
package unnamed;

/** Keeps the current lifecycle state of its owner. */
public final class AppLifecycleRegistry {
    public final LifecycleHolder owner;
    public String state = "INITIALIZED";

    public AppLifecycleRegistry(LifecycleHolder owner) {
        this.owner = owner;
    }

    public void handleEvent(LifecycleEvent event) {
        this.state = event.state;
    }
}
