/*
 * Holds one shared empty Set constant, raw-typed and immutable through Collections.emptySet.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class Sets {
    public static final Set EMPTY = Collections.emptySet();
}
