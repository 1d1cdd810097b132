/*
 * Immutable value naming a backend, optional extra bytes and a priority, with equality and hashing
 * over all three fields. builder starts with DEFAULT priority.
 */
package unnamed;

import android.util.Base64;

import java.util.Arrays;

public final class TransportContext {
    public final String backendName;
    public final byte[] extras;
    public final PriorityLevel priority;

    public TransportContext(String str, byte[] extras, PriorityLevel priority) {
        this.backendName = str;
        this.extras = extras;
        this.priority = priority;
    }

    public static ContextBuilder builder() {
        ContextBuilder builder = new ContextBuilder(9);
        builder.priority = PriorityLevel.DEFAULT;
        return builder;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof TransportContext) {
            TransportContext transportContext = (TransportContext) obj;
            // Extras compare by content through Arrays.equals, so two null arrays match;
            // backendName and priority must be non-null.
            if (this.backendName.equals(transportContext.backendName) && Arrays.equals(this.extras, transportContext.extras) && this.priority.equals(transportContext.priority)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Mixes the fields with multiplier 1000003: ((backendName hash ^ 1000003) * 1000003 ^
        // extras hash) * 1000003 ^ priority hash, where null extras contribute 0.
        return this.priority.hashCode() ^ ((((this.backendName.hashCode() ^ 1000003) * 1000003) ^ Arrays.hashCode(this.extras)) * 1000003);
    }

    public final String toString() {
        byte[] bArr = this.extras;
        // Null extras print as an empty last field, giving for example TransportContext(name,
        // DEFAULT, ).
        String encoded = bArr == null ? "" : Base64.encodeToString(bArr, Base64.NO_WRAP);
        return StringBuilders.appendAndBuild(new StringBuilder("TransportContext(").append(this.backendName).append(", ").append(this.priority).append(", "), encoded, ")");
    }
}
