/*
 * Pairs a piece of text with an integer index.
 */
package unnamed;

public final class IndexedText {
    public int index;
    public String text;
}
