/*
 * Holds an array of elements, their element type and a used count.
 */
package unnamed;

public final class ElementBuffer {
    public Object[] elements;
    public ElementType type;
    public int size;
}
