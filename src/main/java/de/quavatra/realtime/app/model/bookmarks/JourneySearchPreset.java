/*
 * Immutable start and destination pair used as a journey search history entry.
 */
package de.quavatra.realtime.app.model.bookmarks;

import de.quavatra.realtime.app.ura.response.data.Location;

import java.util.Objects;

/**
 * An entry of the journey search history: a start and a destination.
 */
public class JourneySearchPreset {

    private final Location start;
    private final Location destination;

    public JourneySearchPreset(Location start, Location destination) {
        this.start = start;
        this.destination = destination;
    }

    public Location getStart() {
        return start;
    }

    public Location getDestination() {
        return destination;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof JourneySearchPreset)) {
            return false;
        }
        JourneySearchPreset that = (JourneySearchPreset) o;
        // Equal when both locations are equal by Location.equals; addSearchPreset relies on this
        // to drop an older copy of the same search, and hashCode uses the same two fields.
        return Objects.equals(start, that.start) && Objects.equals(destination, that.destination);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, destination);
    }
}
