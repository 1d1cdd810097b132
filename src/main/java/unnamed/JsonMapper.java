package unnamed;

import com.google.gson.Gson;

/** Binds JSON trees to classes through Gson. */
public final class JsonMapper {
    public final Gson gson;

    public JsonMapper(Gson gson) {
        this.gson = gson;
    }

    public Object read(TreeReader reader, TypeDescriptor type) {
        return gson.fromJson(reader.tree.toGson(), type.type);
    }
}
