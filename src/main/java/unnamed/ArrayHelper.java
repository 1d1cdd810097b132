/*
 * Wraps an array as a fixed-size List that writes through to the array.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ArrayHelper {
    public static List asList(Object[] items) {
        return Arrays.asList(items);
    }
}
