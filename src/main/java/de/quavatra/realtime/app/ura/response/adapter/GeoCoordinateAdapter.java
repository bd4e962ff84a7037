/*
 * Converts a GeoCoordinate to and from a two-element JSON array for Gson, latitude first, so each
 * point of a path is written compactly.
 */
package de.quavatra.realtime.app.ura.response.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.quavatra.realtime.app.ura.response.data.GeoCoordinate;

import java.lang.reflect.Type;

/**
 * Reads and writes a GeoCoordinate as its [latitude, longitude] pair.
 */
public class GeoCoordinateAdapter implements JsonSerializer<GeoCoordinate>, JsonDeserializer<GeoCoordinate> {

    @Override
    public GeoCoordinate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Anything but an array of exactly two entries, such as {"lat":1} or [1,2,3], becomes a
        // JsonSyntaxException. An entry that is not a number still throws inside getAsDouble.
        if (!json.isJsonArray() || json.getAsJsonArray().size() != 2) {
            throw new JsonSyntaxException("A coordinate is a [latitude, longitude] pair: " + json);
        }
        JsonArray pair = json.getAsJsonArray();
        return new GeoCoordinate(pair.get(0).getAsDouble(), pair.get(1).getAsDouble());
    }

    @Override
    public JsonElement serialize(GeoCoordinate src, Type typeOfSrc, JsonSerializationContext context) {
        // The order must match deserialize: index 0 is the latitude and index 1 the longitude.
        JsonArray pair = new JsonArray();
        pair.add(src.getLatitude());
        pair.add(src.getLongitude());
        return pair;
    }
}
