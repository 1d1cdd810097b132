/*
 * Throwing helpers: failRequirement throws IllegalArgumentException and failWith throws
 * IllegalStateException, each with the message.
 */
package unnamed;

public final class Checks {
    public static void failRequirement(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failWith(String message) {
        throw new IllegalStateException(message);
    }
}
