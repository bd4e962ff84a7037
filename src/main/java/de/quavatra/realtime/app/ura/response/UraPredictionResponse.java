/*
 * Models one predicted departure row on top of the stop fields it inherits, adding line,
 * destination, vehicle, trip and timing data. isValid judges a row from its line name and two
 * times, reading the clock on each call. equals and hashCode extend the parent's versions with
 * every added field, so equal rows hash alike.
 */
package de.quavatra.realtime.app.ura.response;

import de.quavatra.realtime.app.util.HashUtils;
import de.quavatra.realtime.app.util.StringUtils;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * A departure of a trip at a stop (type 1): the stop's fields plus line, destination, vehicle, trip,
 * visit number and the estimated and expire times in epoch milliseconds (0 when not sent).
 */
public class UraPredictionResponse extends UraStopInformationResponse {

    private static final long serialVersionUID = 1L;

    private int visitNumber;
    private String lineId;
    private String lineName;
    private String directionId;
    private String destinationText;
    private String destinationName;
    private String vehicleId;
    private String tripId;
    private long estimatedTime;
    private long expireTime;

    public UraPredictionResponse() {
        // Replaces the STOP type set by the parent constructor, so the row reports PREDICTION.
        this.responseType = PREDICTION;
    }

    /**
     * @return true if the departure names its line and time and has not expired
     */
    public boolean isValid() {
        // With a line name, estimatedTime 1000 and expireTime 0, the row is valid at any time;
        // with an expire time set, it stops being valid once the clock passes it, so the same
        // object can give a different answer on a later call.
        return StringUtils.isNonVoid(lineName) && estimatedTime > 0
                && (expireTime == 0 || expireTime > System.currentTimeMillis());
    }

    public int getVisitNumber() {
        return visitNumber;
    }

    public void setVisitNumber(int visitNumber) {
        this.visitNumber = visitNumber;
    }

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getDirectionId() {
        return directionId;
    }

    public void setDirectionId(String directionId) {
        this.directionId = directionId;
    }

    public String getDestinationText() {
        return destinationText;
    }

    public void setDestinationText(String destinationText) {
        this.destinationText = destinationText;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public long getEstimatedTime() {
        return estimatedTime;
    }

    public void setEstimatedTime(long estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public int hashCode() {
        // Starts from the parent's hash, which already covers the response type and the stop
        // fields, then folds in each added field in the same order that equals uses.
        int hash = super.hashCode();
        hash = HashUtils.calcHashCode(hash, visitNumber);
        hash = HashUtils.calcHashCode(hash, lineId);
        hash = HashUtils.calcHashCode(hash, lineName);
        hash = HashUtils.calcHashCode(hash, directionId);
        hash = HashUtils.calcHashCode(hash, destinationText);
        hash = HashUtils.calcHashCode(hash, destinationName);
        hash = HashUtils.calcHashCode(hash, vehicleId);
        hash = HashUtils.calcHashCode(hash, tripId);
        hash = HashUtils.calcHashCode(hash, estimatedTime);
        return HashUtils.calcHashCode(hash, expireTime);
    }

    @Override
    public boolean equals(Object obj) {
        // The parent returns false for null or for any other class, so the cast below cannot fail,
        // and the stop fields are compared before the added ones.
        if (!super.equals(obj)) {
            return false;
        }
        UraPredictionResponse other = (UraPredictionResponse) obj;
        // Compares exactly the fields that hashCode folds in, keeping the two consistent.
        return new EqualsBuilder()
                .append(visitNumber, other.visitNumber)
                .append(lineId, other.lineId)
                .append(lineName, other.lineName)
                .append(directionId, other.directionId)
                .append(destinationText, other.destinationText)
                .append(destinationName, other.destinationName)
                .append(vehicleId, other.vehicleId)
                .append(tripId, other.tripId)
                .append(estimatedTime, other.estimatedTime)
                .append(expireTime, other.expireTime)
                .isEquals();
    }
}
