package unnamed;

import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CommonUtils {
    public static <T> Set<T> setOf(T[] items) {
        return new LinkedHashSet<>(Arrays.asList(items));
    }

    /** Parses JSON text into a tree; text that does not parse throws a RuntimeException. */
    public static JsonValue parseJson(String text) {
        return JsonValue.from(JsonParser.parseString(text));
    }
}
