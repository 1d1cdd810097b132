/*
 * A fluent encoder: each encode call returns a context for chaining.
 */
package unnamed;

import java.io.IOException;

public interface EncoderContext {
    EncoderContext encodeBoolean(boolean value) throws IOException;

    EncoderContext encodeString(String value) throws IOException;
}
