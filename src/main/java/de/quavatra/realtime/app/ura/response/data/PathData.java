/*
 * Holds an individual trip's path as a list of points and a list of route instructions, and
 * compares two paths by both lists.
 */
package de.quavatra.realtime.app.ura.response.data;

import org.apache.commons.lang3.builder.EqualsBuilder;

import java.util.List;

/**
 * The path of an individual trip: its points and the route instructions to follow, in order.
 */
public class PathData extends UraResponseEntity {

    private List<GeoCoordinate> coordinates;
    private List<RouteInstruction> routeInstructions;

    public PathData() {
        // Stamps the type with the simple name of the runtime class.
        setType(getClass().getSimpleName());
    }

    public List<GeoCoordinate> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<GeoCoordinate> coordinates) {
        this.coordinates = coordinates;
    }

    public List<RouteInstruction> getRouteInstructions() {
        return routeInstructions;
    }

    public void setRouteInstructions(List<RouteInstruction> routeInstructions) {
        this.routeInstructions = routeInstructions;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        PathData that = (PathData) obj;
        // EqualsBuilder compares the lists with List.equals, so order matters and each
        // GeoCoordinate or RouteInstruction is checked by its own equals. Two null lists count as
        // equal, while a null list and a non-null list do not.
        return new EqualsBuilder()
                .append(this.coordinates, that.coordinates)
                .append(this.routeInstructions, that.routeInstructions)
                .isEquals();
    }
}
