package unnamed;

/** Stand-in for the UI engine's reply to a method call. */
public interface ResultCallback {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
