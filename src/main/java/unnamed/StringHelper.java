/*
 * Joins two strings with plus, so a null argument becomes the text "null".
 */
package unnamed;

public final class StringHelper {
    public static String concat(String first, String second) {
        return first + second;
    }
}
