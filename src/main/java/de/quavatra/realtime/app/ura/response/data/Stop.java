/*
 * A Location subtype for a transit stop, holding its name, ids, aliases, modes, access flags and
 * state. The constructor records the simple class name as its type, getDescription reports the
 * name, and fromStopInfo builds a stop from a stop information response. Equality rests on
 * Location.equals plus the stop id.
 */
package de.quavatra.realtime.app.ura.response.data;

import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;
import de.quavatra.realtime.app.util.Log;

public class Stop extends Location {
    private static final String TAG = Stop.class.getName();

    private String[] alias;
    private boolean isAccessible;
    private boolean isPublic;
    private String  name;
    private String[] modes;
    private State   state;
    private String  stopAreaId;
    private String  stopId;
    
    /**
     * The state field stays null until setState is called, and fromStopInfo never calls it.
     */
    enum State {
    	OPERATIONAL, CLOSED
    }

    public Stop() {
        setType(Stop.class.getSimpleName());
    }

    @Override
    public String getDescription() {
        return getName();
    }

    public String[] getAlias() {
        return alias;
    }

    public void setAlias(String[] alias) {
        this.alias = alias;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public void setAccessible(boolean isAccessible) {
        this.isAccessible = isAccessible;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getModes() {
        return modes;
    }

    public void setModes(String[] modes) {
        this.modes = modes;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getStopAreaId() {
        return stopAreaId;
    }

    public void setStopAreaId(String stopAreaId) {
        this.stopAreaId = stopAreaId;
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    @Override
    public boolean equals(Object o) {
    	// Two stops are equal only when both have a non-null id, so a stop without an id is
    	// unequal even to itself.
    	if (super.equals(o)) {
    		if (getStopId() != null) {
        		Stop other = (Stop) o;
        		if (other.getStopId() != null) {
        			return getStopId().equals(other.getStopId());
        		}
        	}
    	}
    	return false;
    }
    
    public static Stop fromStopInfo(UraStopInformationResponse stopInfo) {
        // The log message is only built when verbose logging is on.
        if (Log.V) {
            Log.v(TAG, "fromStopInfo() - stopInfo: " + stopInfo);
        }
        // Only the id, name and coordinates are copied; aliases, modes, stopAreaId and state stay
        // null, and both flags stay false.
        Stop stop = new Stop();

        stop.setStopId(stopInfo.getStopId());
        stop.setName(stopInfo.getStopPointName());
        stop.setLatitude(stopInfo.getLatitude());
        stop.setLongitude(stopInfo.getLongitude());
        return stop;
    }
}
