package unnamed;

/** The class that JsonMapper binds a tree to. */
public final class TypeDescriptor<T> {
    public final Class<T> type;

    public TypeDescriptor(Class<T> type) {
        this.type = type;
    }
}
