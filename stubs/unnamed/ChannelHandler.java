package unnamed;

/** Stand-in for the UI engine's method call handler. */
public interface ChannelHandler {
    /**
     * Unlike the engine's handler, this may throw checked exceptions.
     */
    void onMethodCall(ChannelCall call, ResultCallback result) throws Exception;
}
