/*
 * Holds one immutable latitude/longitude point with value equality, so lists of points compare
 * element by element.
 */
package de.quavatra.realtime.app.ura.response.data;

import java.io.Serializable;

/**
 * One point of a path; in the JSON a [latitude, longitude] pair.
 */
public class GeoCoordinate implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double latitude;
    private final double longitude;

    public GeoCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GeoCoordinate)) {
            return false;
        }
        GeoCoordinate that = (GeoCoordinate) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==, which
        // keeps equals consistent with hashCode.
        return Double.compare(latitude, that.latitude) == 0 && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Mixes both axes, so a point with latitude and longitude swapped usually hashes
        // differently.
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }
}
