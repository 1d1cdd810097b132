package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public final class JsonList extends JsonValue {
    public final List<JsonValue> elements = new ArrayList<>();

    public void add(JsonValue element) {
        elements.add(element);
    }

    @Override
    public JsonElement toGson() {
        JsonArray array = new JsonArray();
        for (JsonValue element : elements) {
            array.add(element.toGson());
        }
        return array;
    }
}
