/*
 * Maps a location to the drawable resource of its list icon by testing its runtime type in a fixed
 * order.
 */
package de.quavatra.realtime.app.drawable;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.ura.response.data.Address;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.data.MyLocation;
import de.quavatra.realtime.app.ura.response.data.Stop;
import de.quavatra.realtime.app.ura.response.data.StopPoint;

/**
 * The icon of each kind of location.
 */
public final class LocationIconFactory {

    private LocationIconFactory() {
    }

    public static int getTextViewIconResourceIdForLocation(Location location) {
        // Stop points and stops share one icon. Any other type, and null (which fails every
        // instanceof test), falls through to the position icon.
        if (location instanceof StopPoint || location instanceof Stop) {
            return R.drawable.ic_location_stop;
        }
        if (location instanceof Address) {
            return R.drawable.ic_location_address;
        }
        if (location instanceof MyLocation) {
            return R.drawable.ic_location_my;
        }
        return R.drawable.ic_location_position;
    }
}
