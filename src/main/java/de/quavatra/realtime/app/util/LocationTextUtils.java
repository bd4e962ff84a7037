package de.quavatra.realtime.app.util;

import android.content.Context;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.ura.response.data.Address;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.data.StopPoint;

/**
 * The texts a location is shown with: its description, and a second line telling where it lies or
 * leads.
 */
public final class LocationTextUtils {

    private LocationTextUtils() {
    }

    public static String getDescriptionText(Location location) {
        return location.getDescription();
    }

    /**
     * @return "Towards ..." for a stop point, the city of an address, null otherwise
     */
    public static String getTowardsText(Context context, Location location) {
        if (location instanceof StopPoint) {
            String towards = ((StopPoint) location).getTowards();
            return towards == null ? null : context.getString(R.string.towards_format, towards);
        }
        if (location instanceof Address) {
            return ((Address) location).getCity();
        }
        return null;
    }
}
