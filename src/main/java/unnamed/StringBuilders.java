/*
 * Appends value then suffix to the caller's builder, which stays changed, and returns everything
 * the builder holds.
 */
package unnamed;

public final class StringBuilders {
    public static String appendAndBuild(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
