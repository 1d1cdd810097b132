/*
 * Builds an insertion-ordered LinkedHashMap from KeyValue pairs, sizing it up front.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder {
    /** A map of the pairs in their order. */
    public static Map mapOf(KeyValue[] pairs) {
        Map map = new LinkedHashMap(capacityFor(pairs.length));
        putPairs(map, pairs);
        return map;
    }

    /** An initial capacity that holds count entries without rehashing. */
    public static int capacityFor(int count) {
        // For example, 2 gives 3, and 6 gives 6 / 0.75 + 1 = 9, which holds 6 entries at the 0.75
        // load factor.
        return count < 3 ? count + 1 : (int) (count / 0.75f + 1.0f);
    }

    public static void putPairs(Map map, KeyValue[] pairs) {
        for (KeyValue pair : pairs) {
            // A repeated key keeps its first position and takes the later value.
            map.put(pair.first, pair.second);
        }
    }
}
