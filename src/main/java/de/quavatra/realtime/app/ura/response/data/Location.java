/*
 * Geographic point stored as latitude and longitude doubles, with a printable description and
 * value-based equality and hashing over the two coordinates.
 */
package de.quavatra.realtime.app.ura.response.data;

import de.quavatra.realtime.app.util.HashUtils;
import de.quavatra.realtime.app.util.Log;

import java.util.Locale;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class Location extends UraResponseEntity {

    private static final String TAG = Location.class.getName();

    /**
     * Both coordinates start at Double.MAX_VALUE while never set.
     */
    private double latitude = Double.MAX_VALUE;
    private double longitude = Double.MAX_VALUE;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Formats each coordinate to five decimals in the default locale: 52.5 and 13.4 give
     * "52.50000, 13.40000", while a locale with a comma decimal separator gives "52,50000,
     * 13,40000".
     */
    public String getDescription() {
        return String.format(Locale.getDefault(), "%.5f", this.getLatitude())
                + ", "
                + String.format(Locale.getDefault(), "%.5f", this.getLongitude());
    }

    /*
        Hash code and equality
         ...and of course they only work well, if the underlying data elements
             are well-defined and unique :)
    */

    @Override
    public int hashCode() {
        if(Log.V)
            Log.v(TAG, "hashCode()");

        // Folds latitude then longitude into a seed of 17 via HashUtils, the same two fields
        // equals compares.
        int result = 17;
        result = HashUtils.calcHashCode(result, this.getLatitude());
        result = HashUtils.calcHashCode(result, this.getLongitude());
        
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if(Log.V)
            Log.v(TAG, "equals()");

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        Location that = (Location) obj;
        // EqualsBuilder compares doubles by bit pattern, so NaN matches NaN but 0.0 and -0.0
        // differ.
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(this.latitude, that.latitude)
                .append(this.longitude, that.longitude)
        .isEquals();
    }
}
