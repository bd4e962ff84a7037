package de.quavatra.realtime.app.ura.response.data;

/**
 * The journeys a journey search found (type "JourneyResults"), or alternatives to a journey (type
 * "JourneyAlternativeResults").
 */
public class JourneyResults extends SearchResults<Journey> {
}
