package unnamed;

/**
 * Stand-in for the UI engine's method channel. The app's side sets a handler with setHandler and
 * sends to the engine with invoke; the engine's side (a test, or the start example) sets
 * engineHandler and calls in with call.
 */
public final class PlatformChannel {
    public final String name;
    public ChannelHandler handler;
    public ChannelHandler engineHandler;

    public PlatformChannel(HostActivity host, String name) {
        this.name = name;
        host.channels.put(name, this);
    }

    public void setHandler(ChannelHandler handler) {
        this.handler = handler;
    }

    /** Sends a call from the app to the engine's side. */
    public void invoke(String method, Object arguments, ResultCallback callback) {
        deliver(engineHandler, new ChannelCall(method, arguments), callback);
    }

    /** Sends a call from the engine's side to the app. */
    public void call(String method, Object arguments, ResultCallback callback) {
        deliver(handler, new ChannelCall(method, arguments), callback);
    }

    /**
     * Delivery here is immediate on the caller's thread and errors carry null details, while the
     * engine's channel delivers asynchronously and attaches the stack trace.
     */
    private static void deliver(ChannelHandler target, ChannelCall call, ResultCallback callback) {
        if (target == null) {
            callback.notImplemented();
            return;
        }
        try {
            target.onMethodCall(call, callback);
        } catch (Exception e) {
            callback.error("error", e.getMessage(), null);
        }
    }
}
