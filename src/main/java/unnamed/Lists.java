/*
 * Copies a list into an insertion-ordered set, dropping later duplicates.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Lists {
    public static Set toSet(List items) {
        return new LinkedHashSet(items);
    }
}
