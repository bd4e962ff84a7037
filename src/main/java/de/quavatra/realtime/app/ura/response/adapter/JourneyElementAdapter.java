package de.quavatra.realtime.app.ura.response.adapter;

import de.quavatra.realtime.app.ura.response.data.IndividualTrip;
import de.quavatra.realtime.app.ura.response.data.JourneyElement;
import de.quavatra.realtime.app.ura.response.data.JourneyLinkElement;
import de.quavatra.realtime.app.ura.response.data.LineChange;
import de.quavatra.realtime.app.ura.response.data.PublicTransportTrip;
import de.quavatra.realtime.app.ura.response.data.TripChange;

import java.util.Map;

/**
 * Reads each element of a Journey as the class its type names: the trips PublicTransportTrip and
 * IndividualTrip, and the links LineChange, TripChange and JourneyLinkElement.
 */
public class JourneyElementAdapter extends TypedAdapter<JourneyElement> {

    public JourneyElementAdapter() {
        super(JourneyElement.class, "JourneyElement", Map.of(
                "PublicTransportTrip", PublicTransportTrip.class,
                "IndividualTrip", IndividualTrip.class,
                "JourneyLinkElement", JourneyLinkElement.class,
                "LineChange", LineChange.class,
                "TripChange", TripChange.class));
    }
}
