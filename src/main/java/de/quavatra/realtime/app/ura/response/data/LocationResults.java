package de.quavatra.realtime.app.ura.response.data;

/**
 * The locations a location search found.
 */
public class LocationResults extends SearchResults<Location> {
}
