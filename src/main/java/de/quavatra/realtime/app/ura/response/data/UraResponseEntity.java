package de.quavatra.realtime.app.ura.response.data;

import java.io.Serializable;

/**
 * Base of every URA3 object. Its type names the object's kind in the JSON (the class's simple name,
 * "Position" for a plain location); the server time tells when the server answered. Neither takes
 * part in equality: two entities of the same class are equal here, and subclasses compare their
 * own fields.
 */
public class UraResponseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private long currentServerTimeInUnixEpochMillis;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCurrentServerTimeInUnixEpochMillis() {
        return currentServerTimeInUnixEpochMillis;
    }

    public void setCurrentServerTimeInUnixEpochMillis(long currentServerTimeInUnixEpochMillis) {
        this.currentServerTimeInUnixEpochMillis = currentServerTimeInUnixEpochMillis;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && getClass() == obj.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
