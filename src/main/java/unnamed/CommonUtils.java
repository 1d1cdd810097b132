/*
 * Copies an array into an insertion-ordered set, dropping later duplicates.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CommonUtils {
    public static <T> Set<T> setOf(T[] items) {
        return new LinkedHashSet<>(Arrays.asList(items));
    }
}
