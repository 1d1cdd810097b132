package unnamed;

import java.util.Map;

/** Stand-in for the UI engine's method call: a method name and its arguments. */
public final class ChannelCall {
    public final String method;
    public final Object arguments;

    public ChannelCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key when the arguments are a Map, else null. */
    public Object argument(String key) {
        // Non-map arguments give null here, unlike the engine's call, which throws.
        return arguments instanceof Map ? ((Map) arguments).get(key) : null;
    }
}
