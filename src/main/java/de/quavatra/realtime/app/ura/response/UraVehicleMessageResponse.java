/*
 * Holds one vehicle-message answer as a plain bean: the constructor stamps the inherited
 * responseType with VEHICLE_MESSAGE, and the setters fill the vehicle, trip, message id and text,
 * none of which are checked.
 */
package de.quavatra.realtime.app.ura.response;

/**
 * A message about a vehicle (type 8), with the vehicle's id and trip.
 */
public class UraVehicleMessageResponse extends UraResponse {

    private static final long serialVersionUID = 1L;

    private String vehicleId;
    private String tripId;
    private String messageUuid;
    private String messageText;

    /**
     * Setting the type here means each new instance reports itself as a vehicle message before any
     * field is set.
     */
    public UraVehicleMessageResponse() {
        this.responseType = VEHICLE_MESSAGE;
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

    public String getMessageUuid() {
        return messageUuid;
    }

    public void setMessageUuid(String messageUuid) {
        this.messageUuid = messageUuid;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }
}
