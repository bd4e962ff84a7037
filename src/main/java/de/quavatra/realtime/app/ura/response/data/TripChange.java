package de.quavatra.realtime.app.ura.response.data;

/**
 * A link where the vehicle goes on as another trip of its line: the passenger stays on board.
 */
public class TripChange extends JourneyLinkElement {
}
