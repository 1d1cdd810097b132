/*
 * Closes a Closeable so that a failed close never hides a failure that came before it.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class Closeables {
    /** Closes the resource after a failure, keeping a failed close as suppressed by the cause. */
    public static void closeFinally(Closeable resource, Throwable cause) throws IOException {
        // With no earlier failure, a failed close reaches the caller as is.
        if (cause == null) {
            resource.close();
            return;
        }
        try {
            resource.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
