/*
 * A node of a doubly linked list with mutable next and previous links.
 */
package unnamed;

public class LinkedEntry {
    public LinkedEntry next;
    public LinkedEntry previous;
}
