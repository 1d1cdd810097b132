/*
 * A single-method sink that takes a key and a value and may throw IOException.
 */
package unnamed;

import java.io.IOException;

/** Where an encoder writes its fields. */
public interface EncoderOutput {
    void add(FieldKey key, Object value) throws IOException;
}
