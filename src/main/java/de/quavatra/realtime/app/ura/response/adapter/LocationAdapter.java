package de.quavatra.realtime.app.ura.response.adapter;

import de.quavatra.realtime.app.ura.response.data.Address;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.data.MyLocation;
import de.quavatra.realtime.app.ura.response.data.Stop;
import de.quavatra.realtime.app.ura.response.data.StopPoint;

import java.util.Map;

/**
 * Reads and writes each kind of Location as its class: Address, Stop, StopPoint, MyLocation; any
 * other type (a position, a point of interest) is a plain Location, written as "Position".
 */
public class LocationAdapter extends TypedAdapter<Location> {

    public LocationAdapter() {
        super(Location.class, "Position", Map.of(
                "Address", Address.class,
                "Stop", Stop.class,
                "StopPoint", StopPoint.class,
                "MyLocation", MyLocation.class));
    }
}
