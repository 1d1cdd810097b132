/*
 * Each write takes the key, the value and the inline flag, and either write may throw IOException.
 */
package unnamed;

import java.io.IOException;

/** Writes one field's value; inline tells whether it goes without its own header. */
public interface FieldWriter {
    void writeInt(FieldKey key, int value, boolean inline) throws IOException;

    void writeString(FieldKey key, String value, boolean inline) throws IOException;
}
