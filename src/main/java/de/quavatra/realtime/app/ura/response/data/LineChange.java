package de.quavatra.realtime.app.ura.response.data;

/**
 * A link where the vehicle goes on under another line: the passenger stays on board.
 */
public class LineChange extends JourneyLinkElement {
}
