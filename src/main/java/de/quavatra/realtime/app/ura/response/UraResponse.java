package de.quavatra.realtime.app.ura.response;

import java.io.Serializable;

/**
 * One row of a URA 1.0 answer: its response type tells which kind of row it is (0 stop,
 * 1 prediction, 2 flexible message, 3 base version, 8 vehicle message, 9 vehicle location).
 */
public class UraResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int STOP = 0;
    public static final int PREDICTION = 1;
    public static final int FLEXIBLE_MESSAGE = 2;
    public static final int BASE_VERSION = 3;
    public static final int URA_VERSION = 4;
    public static final int VEHICLE_MESSAGE = 8;
    public static final int VEHICLE_LOCATION = 9;

    protected int responseType;

    public int getResponseType() {
        return responseType;
    }
}
