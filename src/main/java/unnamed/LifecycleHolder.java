/*
 * Anything that exposes an AppLifecycleRegistry through getLifecycle().
 */
package unnamed;

public interface LifecycleHolder {
    AppLifecycleRegistry getLifecycle();
}
