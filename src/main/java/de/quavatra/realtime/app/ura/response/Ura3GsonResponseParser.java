/*
 * Converts JSON server responses into response entities, and serializes journeys and locations
 * back to JSON, using Gson with custom adapters for route, coordinate, location, journey-element,
 * message and search-result types. parseData reads the top-level "type" property and chooses the
 * target class from it: three result-list values give SearchResults, "Journey" gives Journey, and
 * six location kinds give Location. Each public method builds its own Gson through getGson, so
 * calls share no parser state.
 */
package de.quavatra.realtime.app.ura.response;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.quavatra.realtime.app.ura.exception.UraException;
import de.quavatra.realtime.app.ura.response.adapter.GeoCoordinateAdapter;
import de.quavatra.realtime.app.ura.response.adapter.JourneyElementAdapter;
import de.quavatra.realtime.app.ura.response.adapter.JourneyElementAdapterWrapper;
import de.quavatra.realtime.app.ura.response.adapter.LocationAdapter;
import de.quavatra.realtime.app.ura.response.adapter.MessageAdapter;
import de.quavatra.realtime.app.ura.response.adapter.RouteInstructionAdapter;
import de.quavatra.realtime.app.ura.response.adapter.SearchResultAdapter;
import de.quavatra.realtime.app.ura.response.data.GeoCoordinate;
import de.quavatra.realtime.app.ura.response.data.Journey;
import de.quavatra.realtime.app.ura.response.data.JourneyElement;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.data.Message;
import de.quavatra.realtime.app.ura.response.data.RouteInstruction;
import de.quavatra.realtime.app.ura.response.data.SearchResults;
import de.quavatra.realtime.app.ura.response.data.UraResponseEntity;
import de.quavatra.realtime.app.util.Log;

/**
 * A response Parser that uses the GSON API to parse JSON to data objects and
 * vice versa.
 * <p/>
 * Uses Google GSONs JsonAdapter classes.
 */
public class Ura3GsonResponseParser
{
  private static final String TAG = Ura3GsonResponseParser.class.getSimpleName();

  /**
   * Values of the top-level "type" property that parseData recognises: the first three map to
   * SearchResults, JOURNEY to Journey, and the six location kinds below to Location.
   */
  private static final String JOURNEY_ALTERNATIVES_RESPONSE = "JourneyAlternativeResults";
  private static final String LOCATION_RESPONSE = "LocationResults";
  private static final String JOURNEY_RESPONSE = "JourneyResults";
  private static final String STOP_POINT = "StopPoint";
  private static final String ADDRESS = "Address";
  private static final String POI = "Poi";
  private static final String STOP = "Stop";
  private static final String POSITION = "Position";
  private static final String MY_LOCATION = "MyLocation";
  private static final String JOURNEY = "Journey";

  private static final String TYPE_OBJECT_NAME = "type";

  /**
   * Default constructor
   */
  public Ura3GsonResponseParser()
  {
  }

  /**
   * Returns null rather than throwing when the JSON is well formed but is not an object, lacks a
   * "type" property, or names an unknown type; for example {"type":"Foo"} yields null while
   * {"type":"Stop"} yields a Location. Malformed JSON instead raises a response exception.
   */
  public UraResponseEntity parseData(String json)
  {
    if (Log.D)
      Log.d(TAG, "parseData()");

    // parse JSON here
    Gson gson = getGson();
    UraResponseEntity entity = null;
    try
    {
      JsonParser jsonParser = new JsonParser();
      if (jsonParser.parse(json).isJsonObject())
      {
        // The same text is parsed a second time here to reach the object's members.
        JsonElement typeElement = jsonParser.parse(json).getAsJsonObject().get(TYPE_OBJECT_NAME);
        // do prechecking if correct parse method would work
        if (typeElement != null)
        {
          // All three result-list values deserialize into the same SearchResults type, through the
          // registered SearchResultAdapter.
          if (typeElement.getAsString().equals(LOCATION_RESPONSE) || typeElement.getAsString().equals(JOURNEY_RESPONSE)
              || typeElement.getAsString().equals(JOURNEY_ALTERNATIVES_RESPONSE))
          {
            // response with list of locations, journeys or journey alternatives
            Type T = new TypeToken<SearchResults>()
            {
            }.getType();
            entity = gson.fromJson(json, T);
          }
          else if (typeElement.getAsString().equals(JOURNEY))
          {
            Type T = new TypeToken<Journey>()
            {
            }.getType();
            entity = gson.fromJson(json, T);
          }
          else if (isLocationType(typeElement.getAsString()))
          {
            entity = gson.fromJson(json, Location.class);
          }
        }
      }
    }
    catch (JsonSyntaxException e)
    {
      if (Log.E)
        Log.e(TAG, e.toString());
      // Only JsonSyntaxException reaches this branch; the thrown exception is given a message that
      // embeds the raw JSON, and the JSON itself as well.
      throw UraException.newResponseException("The server response cannot be parsed.\n" + "JSON string was:\n" + json,
          10, json);
    }

    // Still null when no branch above matched.
    return entity;
  }

  /**
   * Checks if a result of a search type represents a location like stop, address, or poi.
   *
   * @param result the result type to check.
   * @return true, if it is any location type.
   */
  private boolean isLocationType(String result)
  {
    // Matches are exact and case-sensitive, so "stop" or "STOP" is not a location type and
    // parseData returns null for it.
    return result.equals(ADDRESS) || result.equals(POI) || result.equals(STOP) || result.equals(STOP_POINT)
        || result.equals(POSITION) || result.equals(MY_LOCATION);
  }

  /**
   * Journey itself has no registered adapter, so Gson reflects over its fields and applies the
   * registered adapters to fields of those types.
   */
  public String writeJourneyData(Journey journey)
  {
    if (Log.D)
      Log.d(TAG, "writeJourneyData()");

    return getGson().toJson(journey);
  }

  /**
   * Location has a registered adapter, so its JSON form is whatever LocationAdapter writes.
   */
  public String writeLocationData(Location location)
  {
    if (Log.D)
      Log.d(TAG, "writeLocationData()");

    return getGson().toJson(location);
  }

  /**
   * A new builder and Gson are created on every call, so parse and write calls never share a Gson
   * instance.
   */
  private Gson getGson()
  {
    if (Log.D)
      Log.d(TAG, "getGson()");
    GsonBuilder builder = new GsonBuilder();
    builder.registerTypeAdapter(RouteInstruction.class, new RouteInstructionAdapter());
    builder.registerTypeAdapter(GeoCoordinate.class, new GeoCoordinateAdapter());
    builder.registerTypeAdapter(Location.class, new LocationAdapter());
    // JourneyElement is the only type whose adapter is registered through a wrapper around the
    // plain adapter.
    builder.registerTypeAdapter(JourneyElement.class, new JourneyElementAdapterWrapper(new JourneyElementAdapter()));
    builder.registerTypeAdapter(Message.class, new MessageAdapter());
    builder.registerTypeAdapter(SearchResults.class, new SearchResultAdapter());

    return builder.create();
  }
}
