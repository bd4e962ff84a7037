/*
 * A Location subtype for one stop point, carrying its name, id, the towards text and an indicator.
 * The constructor records the simple class name as its type, getDescription shows the stop point
 * name, and fromStopInfo fills every field from a stop information response. Two stop points are
 * equal only when Location.equals accepts them and both ids are non-null and match.
 */
package de.quavatra.realtime.app.ura.response.data;

import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;
import de.quavatra.realtime.app.util.Log;

public class StopPoint extends Location {
    private static final String TAG = StopPoint.class.getName();

    private String stopPointName;
    private String stopPointId;
    private String towards;
    private String stopPointIndicator;

    public StopPoint() {
        setType(StopPoint.class.getSimpleName());
    }

    @Override
    public String getDescription() {
        return getStopPointName();
    }

    public String getStopPointName() {
        return stopPointName;
    }

    public void setStopPointName(String lineName) {
        this.stopPointName = lineName;
    }

    public String getStopPointId() {
        return stopPointId;
    }

    public void setStopPointId(String destinationText) {
        this.stopPointId = destinationText;
    }

    public String getTowards() {
        return towards;
    }

    public void setTowards(String towards) {
        this.towards = towards;
    }

    public String getStopPointIndicator() {
        return stopPointIndicator;
    }

    public void setStopPointIndicator(String stopPointIndicator) {
        this.stopPointIndicator = stopPointIndicator;
    }

    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            // A null id on either side gives false, so stop points without ids never match one
            // another.
            if (getStopPointId() != null) {
                StopPoint other = (StopPoint) o;
                if (other.getStopPointId() != null) {
                    return getStopPointId().equals(other.getStopPointId());
                }
            }
        }
        return false;
    }
    
    public static StopPoint fromStopInfo(UraStopInformationResponse stopInfo) {
        // Logged at debug level, and the message is only built when that level is enabled.
        if (Log.D) {
            Log.d(TAG, "fromStopInfo() - stopInfo: " + stopInfo);
        }
        StopPoint stopPoint = new StopPoint();

        // The response's stop id becomes the stop point id; unlike Stop.fromStopInfo, this also
        // copies the towards text and the indicator.
        stopPoint.setStopPointId(stopInfo.getStopId());
        stopPoint.setStopPointName(stopInfo.getStopPointName());
        stopPoint.setLatitude(stopInfo.getLatitude());
        stopPoint.setLongitude(stopInfo.getLongitude());
        stopPoint.setTowards(stopInfo.getTowards());
        stopPoint.setStopPointIndicator(stopInfo.getStopPointIndicator());
        return stopPoint;
    }
}
