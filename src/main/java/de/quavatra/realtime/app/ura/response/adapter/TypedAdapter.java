package de.quavatra.realtime.app.ura.response.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Base of the adapters of a class whose "type" field names the subclass to build. A subclass is
 * read and written through the context, so its own fields go through the registered adapters; the
 * base class itself, which the context would hand back to this adapter, goes through a plain Gson.
 * Writing stamps "type" with the kind's name where the object has none.
 */
abstract class TypedAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

    static final String TYPE = "type";

    private static final Gson PLAIN = new Gson();

    private final Class<T> baseClass;
    private final String baseName;
    private final Map<String, Class<? extends T>> subclasses;

    TypedAdapter(Class<T> baseClass, String baseName, Map<String, Class<? extends T>> subclasses) {
        this.baseClass = baseClass;
        this.baseName = baseName;
        this.subclasses = subclasses;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonElement type = json.isJsonObject() ? json.getAsJsonObject().get(TYPE) : null;
        Class<? extends T> subclass = type == null || type.isJsonNull() ? null : subclasses.get(type.getAsString());
        return subclass != null ? context.deserialize(json, subclass) : PLAIN.fromJson(json, baseClass);
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        boolean isBase = src.getClass() == baseClass;
        JsonElement json = isBase ? PLAIN.toJsonTree(src) : context.serialize(src, src.getClass());
        JsonObject object = json.getAsJsonObject();
        if (!object.has(TYPE)) {
            object.addProperty(TYPE, isBase ? baseName : src.getClass().getSimpleName());
        }
        return object;
    }
}
