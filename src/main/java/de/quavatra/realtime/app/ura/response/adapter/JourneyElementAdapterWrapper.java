package de.quavatra.realtime.app.ura.response.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.quavatra.realtime.app.ura.response.data.JourneyElement;
import de.quavatra.realtime.app.util.Log;

import java.lang.reflect.Type;

/**
 * Guards a JourneyElementAdapter: an element whose type names no known element cannot be placed in
 * a Journey, so it is reported as a syntax error naming the type instead of failing later.
 */
public class JourneyElementAdapterWrapper implements JsonSerializer<JourneyElement>, JsonDeserializer<JourneyElement> {

    private static final String TAG = JourneyElementAdapterWrapper.class.getSimpleName();

    private final JourneyElementAdapter adapter;

    public JourneyElementAdapterWrapper(JourneyElementAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public JourneyElement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            return adapter.deserialize(json, typeOfT, context);
        } catch (RuntimeException e) {
            if (Log.W) Log.w(TAG, "deserialize() - unknown journey element " + json, e);
            throw new JsonSyntaxException("Unknown journey element: " + json, e);
        }
    }

    @Override
    public JsonElement serialize(JourneyElement src, Type typeOfSrc, JsonSerializationContext context) {
        return adapter.serialize(src, typeOfSrc, context);
    }
}
