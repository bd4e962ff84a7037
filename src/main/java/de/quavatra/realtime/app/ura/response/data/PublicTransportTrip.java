/*
 * A trip on a scheduled line. It adds trip and line identifiers, destination and direction text,
 * vehicle details, prediction status, platform, via stops and halt Predictions to the inherited
 * trip fields. Equality chains the JourneyTripElement comparison with the fields declared here,
 * comparing lists element by element in order.
 */
package de.quavatra.realtime.app.ura.response.data;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class PublicTransportTrip extends JourneyTripElement {

    private String tripId;
    private String lineId;
    private String lineName;
    private String destinationText;
    private String destinationName;
    private String direction;
    /**
     * A primitive boolean, so it defaults to false, unlike the parent's boxed flags, which default
     * to null.
     */
    private boolean isSaveConnection;

    private String vehicleId;
    /**
     * Capacity, load and halt count start at Integer.MAX_VALUE while never set, and that value
     * takes part in equals like any other.
     */
    private int vehicleCapacity = Integer.MAX_VALUE;
    private int vehicleLoad = Integer.MAX_VALUE;

    private String predictionStatus;
    private String platform;
    private List<StopPoint> viaList;
    /**
     * Set independently of haltList; nothing here derives it from the list's size.
     */
    private int haltCount = Integer.MAX_VALUE;
    private List<Prediction> haltList;

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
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

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public boolean isSaveConnection() {
        return isSaveConnection;
    }

    public void setSaveConnection(boolean saveConnection) {
        isSaveConnection = saveConnection;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public int getVehicleCapacity() {
        return vehicleCapacity;
    }

    public void setVehicleCapacity(int vehicleCapacity) {
        this.vehicleCapacity = vehicleCapacity;
    }

    public int getVehicleLoad() {
        return vehicleLoad;
    }

    public void setVehicleLoad(int vehicleLoad) {
        this.vehicleLoad = vehicleLoad;
    }

    public String getPredictionStatus() {
        return predictionStatus;
    }

    public void setPredictionStatus(String predictionStatus) {
        this.predictionStatus = predictionStatus;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public List<StopPoint> getViaList() {
        return viaList;
    }

    public void setViaList(List<StopPoint> viaList) {
        this.viaList = viaList;
    }

    public int getHaltCount() {
        return haltCount;
    }

    public void setHaltCount(int haltCount) {
        this.haltCount = haltCount;
    }

    public List<Prediction> getHaltList() {
        return haltList;
    }

    public void setHaltList(List<Prediction> haltList) {
        this.haltList = haltList;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        PublicTransportTrip that = (PublicTransportTrip) obj;
        // The parent comparison already covers uuid, modal type, length, accessibility, start, end
        // and messages. Via and halt lists go through List.equals, so the same stops in another
        // order do not match, and a null list matches only another null list.
        return new EqualsBuilder()
            .appendSuper(super.equals(obj))
            .append(this.getTripId(), that.getTripId())
            .append(this.getLineId(), that.getLineId())
            .append(this.getLineName(), that.getLineName())
            .append(this.getDestinationText(), that.getDestinationText())
            .append(this.getDestinationName(), that.getDestinationName())
            .append(this.getDirection(), that.getDirection())
            .append(this.getVehicleId(), that.getVehicleId())
            .append(this.getPredictionStatus(), that.getPredictionStatus())
            .append(this.getPlatform(), that.getPlatform())
            .append(this.getViaList(), that.getViaList())
            .append(this.getHaltList(), that.getHaltList())
            .append(this.isSaveConnection(), that.isSaveConnection())
            .append(this.getVehicleCapacity(), that.getVehicleCapacity())
            .append(this.getVehicleLoad(), that.getVehicleLoad())
            .append(this.isLowFloorVehicle(), that.isLowFloorVehicle())
            .append(this.getHaltCount(), that.getHaltCount())
        .isEquals();
    }
}
