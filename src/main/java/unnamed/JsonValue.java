package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;
import java.util.Map;

/** A JSON tree: an array (JsonList), an object (JsonMap) or a scalar (JsonScalar). */
public abstract class JsonValue {
    public JsonList asArray() {
        return (JsonList) this;
    }

    public JsonMap asObject() {
        return (JsonMap) this;
    }

    public String asString() {
        throw new IllegalStateException("Not a JSON scalar: " + this);
    }

    public JsonValue deepCopy() {
        return from(toGson());
    }

    /** The same tree in Gson's form, which reads and writes JSON text. */
    public abstract JsonElement toGson();

    @Override
    public String toString() {
        return toGson().toString();
    }

    public static JsonValue from(JsonElement element) {
        if (element.isJsonArray()) {
            JsonList list = new JsonList();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(from(item));
            }
            return list;
        }
        if (element.isJsonObject()) {
            JsonMap map = new JsonMap();
            for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
                map.members.put(member.getKey(), from(member.getValue()));
            }
            return map;
        }
        if (element.isJsonNull()) {
            return new JsonScalar(null);
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        // A parsed number keeps its text, so it can be converted exactly later.
        Serializable value = primitive.isString() ? primitive.getAsString()
            : primitive.isBoolean() ? (Serializable) primitive.getAsBoolean()
            : (Serializable) primitive.getAsNumber();
        return new JsonScalar(value);
    }
}
