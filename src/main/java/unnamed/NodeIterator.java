/*
 * Walks a doubly linked chain of entries from a start entry to an end entry, inclusive, and keeps
 * walking correctly when entries are removed during iteration. Direction 0 follows next links; any
 * other value follows previous links. onNodeRemoved reads the removed entry's links to step past
 * it, so those links must still point at its neighbours when it is called.
 */
package unnamed;

import java.util.Iterator;

public final class NodeIterator extends RemovalAware implements Iterator {
    public final int direction;
    public LinkedEntry endNode;
    public LinkedEntry nextNode;

    public NodeIterator(LinkedEntry start, LinkedEntry end, int direction) {
        this.direction = direction;
        this.endNode = end;
        this.nextNode = start;
    }

    @Override
    public final void onNodeRemoved(LinkedEntry entry) {
        LinkedEntry end = this.endNode;
        // When the entry being removed is both the next and the end entry, iteration ends at once.
        if (end == entry && entry == this.nextNode) {
            this.nextNode = null;
            this.endNode = null;
        }
        LinkedEntry currentEnd = this.endNode;
        if (currentEnd == entry) {
            LinkedEntry replacement;
            // The end moves one step back toward the start: with direction 0 over A-B-C and end C,
            // removing C makes B the end.
            switch (this.direction) {
                case 0:
                    replacement = currentEnd.previous;
                    break;
                default:
                    replacement = currentEnd.next;
                    break;
            }
            this.endNode = replacement;
        }
        LinkedEntry next = this.nextNode;
        if (next == entry) {
            LinkedEntry newEnd = this.endNode;
            // If the removed entry was due next, move on to its successor, unless it was also the
            // end or no end is left.
            this.nextNode = (next == newEnd || newEnd == null) ? null : nextInDirection(next);
        }
    }

    public final LinkedEntry nextInDirection(LinkedEntry entry) {
        switch (this.direction) {
            case 0:
                return entry.next;
            default:
                return entry.previous;
        }
    }

    @Override
    public final boolean hasNext() {
        return this.nextNode != null;
    }

    @Override
    public final Object next() {
        LinkedEntry current = this.nextNode;
        // Returning the end entry clears nextNode, so hasNext is false after it.
        this.nextNode = (current == this.endNode || this.endNode == null) ? null : nextInDirection(current);
        return current;
    }
}
