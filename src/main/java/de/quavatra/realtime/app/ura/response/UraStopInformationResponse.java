/*
 * Models a stop row and the stop fields that prediction rows inherit. Numeric fields start at
 * sentinel values, so a row can tell a missing number from one the server sent. The copy
 * constructor lifts the stop part out of any such row. equals and hashCode cover the response type
 * and every stop field, so subclasses can build on them.
 */
package de.quavatra.realtime.app.ura.response;

import de.quavatra.realtime.app.util.HashUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * A stop point row (type 0) and the stop fields that the other rows of a stop share. Numbers that
 * the server did not send stay at their "not set" values: Integer.MAX_VALUE, and -360 for the
 * coordinates.
 */
public class UraStopInformationResponse extends UraResponse {

    private static final long serialVersionUID = 1L;

    /**
     * Outside every valid latitude and longitude range, so it never collides with a real
     * coordinate; check for it before using either value.
     */
    public static final double COORDINATE_NOT_SET = -360.0;

    private String stopPointName;
    private String stopId;
    private String stopCode1;
    private String stopCode2;
    private String stopPointType;
    private String towards;
    /**
     * Callers must compare bearing and state with Integer.MAX_VALUE before using them as numbers,
     * or the sentinel passes for a real value.
     */
    private int bearing = Integer.MAX_VALUE;
    private String stopPointIndicator;
    private int stopPointState = Integer.MAX_VALUE;
    private double latitude = COORDINATE_NOT_SET;
    private double longitude = COORDINATE_NOT_SET;

    public UraStopInformationResponse() {
        // Subclass constructors overwrite this type with their own.
        this.responseType = STOP;
    }

    /**
     * Copy constructor: takes the other row's stop fields.
     */
    public UraStopInformationResponse(UraStopInformationResponse other) {
        // Calling this() sets the type to STOP even when the source is a prediction, so copying a
        // UraPredictionResponse yields a plain stop row with its stop fields and no trip data.
        this();
        this.stopPointName = other.stopPointName;
        this.stopId = other.stopId;
        this.stopCode1 = other.stopCode1;
        this.stopCode2 = other.stopCode2;
        this.stopPointType = other.stopPointType;
        this.towards = other.towards;
        this.bearing = other.bearing;
        this.stopPointIndicator = other.stopPointIndicator;
        this.stopPointState = other.stopPointState;
        this.latitude = other.latitude;
        this.longitude = other.longitude;
    }

    public String getStopPointName() {
        return stopPointName;
    }

    public void setStopPointName(String stopPointName) {
        this.stopPointName = stopPointName;
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public String getStopCode1() {
        return stopCode1;
    }

    public void setStopCode1(String stopCode1) {
        this.stopCode1 = stopCode1;
    }

    public String getStopCode2() {
        return stopCode2;
    }

    public void setStopCode2(String stopCode2) {
        this.stopCode2 = stopCode2;
    }

    public String getStopPointType() {
        return stopPointType;
    }

    public void setStopPointType(String stopPointType) {
        this.stopPointType = stopPointType;
    }

    public String getTowards() {
        return towards;
    }

    public void setTowards(String towards) {
        this.towards = towards;
    }

    public int getBearing() {
        return bearing;
    }

    public void setBearing(int bearing) {
        this.bearing = bearing;
    }

    public String getStopPointIndicator() {
        return stopPointIndicator;
    }

    public void setStopPointIndicator(String stopPointIndicator) {
        this.stopPointIndicator = stopPointIndicator;
    }

    public int getStopPointState() {
        return stopPointState;
    }

    public void setStopPointState(int stopPointState) {
        this.stopPointState = stopPointState;
    }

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

    @Override
    public int hashCode() {
        // Seeded with 17 and folding in the response type first, so a subclass hash that starts
        // here already covers the type.
        int hash = 17;
        hash = HashUtils.calcHashCode(hash, responseType);
        hash = HashUtils.calcHashCode(hash, stopPointName);
        hash = HashUtils.calcHashCode(hash, stopId);
        hash = HashUtils.calcHashCode(hash, stopCode1);
        hash = HashUtils.calcHashCode(hash, stopCode2);
        hash = HashUtils.calcHashCode(hash, stopPointType);
        hash = HashUtils.calcHashCode(hash, towards);
        hash = HashUtils.calcHashCode(hash, bearing);
        hash = HashUtils.calcHashCode(hash, stopPointIndicator);
        hash = HashUtils.calcHashCode(hash, stopPointState);
        hash = HashUtils.calcHashCode(hash, latitude);
        return HashUtils.calcHashCode(hash, longitude);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so a stop row never equals a prediction row, and
        // subclass equals can cast once this returns true.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        UraStopInformationResponse other = (UraStopInformationResponse) obj;
        // EqualsBuilder compares doubles by their bit patterns, so two unset -360 coordinates
        // match and NaN equals NaN.
        return new EqualsBuilder()
                .append(responseType, other.responseType)
                .append(stopPointName, other.stopPointName)
                .append(stopId, other.stopId)
                .append(stopCode1, other.stopCode1)
                .append(stopCode2, other.stopCode2)
                .append(stopPointType, other.stopPointType)
                .append(towards, other.towards)
                .append(bearing, other.bearing)
                .append(stopPointIndicator, other.stopPointIndicator)
                .append(stopPointState, other.stopPointState)
                .append(latitude, other.latitude)
                .append(longitude, other.longitude)
                .isEquals();
    }
}
