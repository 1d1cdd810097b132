package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;

/** A JSON string, boolean or number, or null. A parsed number keeps its text. */
public final class JsonScalar extends JsonValue {
    public final Serializable value;

    public JsonScalar(Serializable value) {
        this.value = value;
    }

    @Override
    public String asString() {
        return value == null ? super.asString() : value.toString();
    }

    @Override
    public JsonElement toGson() {
        if (value instanceof String) return new JsonPrimitive((String) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        return JsonNull.INSTANCE;
    }
}
