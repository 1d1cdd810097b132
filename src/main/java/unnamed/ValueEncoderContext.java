/*
 * Encoder context that accepts exactly one value and forwards it to a field writer under the
 * current fieldDescriptor and inline setting; a second encode call throws EncodeException.
 */
package unnamed;

import java.io.IOException;

public final class ValueEncoderContext implements EncoderContext {
    public FieldKey fieldDescriptor;
    /**
     * Set by the first encode call, so any later value is rejected.
     */
    public boolean valueEncoded = false;
    public boolean inline = false;
    public final FieldWriter delegate;

    public ValueEncoderContext(FieldWriter fieldWriter) {
        this.delegate = fieldWriter;
    }

    @Override
    public final EncoderContext encodeBoolean(boolean z) throws IOException {
        if (!this.valueEncoded) {
            this.valueEncoded = true;
            // Booleans are written as integers: true as 1, false as 0.
            this.delegate.writeInt(this.fieldDescriptor, z ? 1 : 0, this.inline);
            return this;
        }
        throw new EncodeException("Cannot encode a second value in the ValueEncoderContext");
    }

    @Override
    public final EncoderContext encodeString(String str) throws IOException {
        if (!this.valueEncoded) {
            this.valueEncoded = true;
            this.delegate.writeString(this.fieldDescriptor, str, this.inline);
            return this;
        }
        throw new EncodeException("Cannot encode a second value in the ValueEncoderContext");
    }
}
