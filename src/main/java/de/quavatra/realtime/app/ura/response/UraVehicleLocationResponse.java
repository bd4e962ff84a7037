/*
 * Holds one vehicle-location answer as a plain bean. The no-argument constructor stamps the
 * inherited responseType with VEHICLE_LOCATION, and the setters fill the vehicle, trip, line,
 * position, next stop and low-floor fields one by one. Nothing checks or links the fields, so a
 * reader gets back whatever was set, and an unset position reads as 0.0.
 */
package de.quavatra.realtime.app.ura.response;

/**
 * Where a vehicle is (type 9): its trip and line, position, the code of its next stop and whether
 * it is a low-floor vehicle (null when not sent).
 */
public class UraVehicleLocationResponse extends UraResponse {

    private static final long serialVersionUID = 1L;

    private String vehicleId;
    private String tripId;
    private String lineName;
    private double latitude;
    private double longitude;
    private String nextStopCode;
    /**
     * Boxed so that a value the server did not send stays null rather than false; a caller of
     * isLowFloorVehicle must check for null before unboxing.
     */
    private Boolean lowFloorVehicle;

    public UraVehicleLocationResponse() {
        this.responseType = VEHICLE_LOCATION;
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

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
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

    public String getNextStopCode() {
        return nextStopCode;
    }

    public void setNextStopCode(String nextStopCode) {
        this.nextStopCode = nextStopCode;
    }

    public Boolean isLowFloorVehicle() {
        return lowFloorVehicle;
    }

    public void setLowFloorVehicle(Boolean lowFloorVehicle) {
        this.lowFloorVehicle = lowFloorVehicle;
    }
}
