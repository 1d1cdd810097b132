/*
 * An empty final class whose instances carry nothing but identity.
 */
package unnamed;

public final class PendingValue {
}
