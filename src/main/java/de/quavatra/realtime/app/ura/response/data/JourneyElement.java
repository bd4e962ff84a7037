package de.quavatra.realtime.app.ura.response.data;

/**
 * One element of a Journey: a trip (JourneyTripElement) or a link between two trips
 * (JourneyLinkElement).
 */
public abstract class JourneyElement extends UraResponseEntity {
}
