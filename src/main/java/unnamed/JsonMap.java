package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** A JSON object whose members keep their order. */
public final class JsonMap extends JsonValue {
    public final Map<String, JsonValue> members = new LinkedHashMap<>();

    public JsonValue get(String key) {
        return members.get(key);
    }

    public JsonScalar getPrimitive(String key) {
        return (JsonScalar) members.get(key);
    }

    @Override
    public JsonElement toGson() {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, JsonValue> member : members.entrySet()) {
            object.add(member.getKey(), member.getValue().toGson());
        }
        return object;
    }
}
