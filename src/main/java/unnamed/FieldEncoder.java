/*
 * The output is typed Object, so each implementation picks its output type.
 */
package unnamed;

import java.io.IOException;

/** Writes the fields of a value into the output it is handed. */
public interface FieldEncoder {
    void encode(Object value, Object output) throws IOException;
}
