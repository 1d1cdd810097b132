package unnamed;

/** A JSON tree to be read by JsonMapper. */
public final class TreeReader {
    public final JsonValue tree;

    public TreeReader(JsonValue tree) {
        this.tree = tree;
    }
}
