/*
 * Collects the fields and id filters of a URA 1.0 request and builds its URL: the path, then the
 * return list, then each non-empty filter in the order stop, vehicle, trip. The setters keep
 * copies of the lists they are given, so later changes to a caller's list do not alter the query.
 */
package de.quavatra.realtime.app.ura.query;

import de.quavatra.realtime.app.ura.util.UraQueryMessageUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A URA 1.0 request: the fields to return, the stop, vehicle and trip ids to filter by, and whether
 * the answer is streamed (the stream endpoint) or given once (the instant endpoint).
 */
public class UraQuery {

    public static final String INSTANT_PATH = "/instant_V1";
    public static final String STREAM_PATH = "/stream_V1";

    private List<String> returnList = new ArrayList<>();
    private List<String> stopId = new ArrayList<>();
    private List<String> vehicleId = new ArrayList<>();
    private List<String> tripId = new ArrayList<>();
    private boolean stream;

    public List<String> getReturnList() {
        // Returns the live list, so changes made through it do alter the query and its equality.
        return returnList;
    }

    public void setReturnList(List<String> returnList) {
        this.returnList = new ArrayList<>(returnList);
    }

    public void setStopId(List<String> stopId) {
        this.stopId = new ArrayList<>(stopId);
    }

    public void setVehicleId(List<String> vehicleId) {
        this.vehicleId = new ArrayList<>(vehicleId);
    }

    public void setTripId(List<String> tripId) {
        this.tripId = new ArrayList<>(tripId);
    }

    public boolean isStream() {
        return stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    /**
     * @param baseUrl   the URA server's URL
     * @param streaming true for the stream endpoint, false for the instant one
     * @return the request URL, e.g. baseUrl/instant_V1?ReturnList=stopid,linename&amp;StopID=1001
     */
    public String toRequestUrl(String baseUrl, boolean streaming) throws UnsupportedEncodingException {
        // The endpoint comes from the streaming argument, not from the stream field. ReturnList is
        // always present, even when its list is empty, while filters appear only when they hold
        // ids.
        StringBuilder url = new StringBuilder(baseUrl).append(streaming ? STREAM_PATH : INSTANT_PATH)
                .append("?ReturnList=").append(UraQueryMessageUtils.messageListFromArray(returnList));
        appendFilter(url, "StopID", stopId);
        appendFilter(url, "VehicleID", vehicleId);
        appendFilter(url, "TripID", tripId);
        return url.toString();
    }

    private static void appendFilter(StringBuilder url, String name, List<String> values) throws UnsupportedEncodingException {
        // An empty list adds nothing, so a query with only stop ids gets a StopID parameter and no
        // VehicleID or TripID.
        if (!values.isEmpty()) {
            url.append('&').append(name).append('=').append(UraQueryMessageUtils.messageListFromArray(values));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UraQuery that = (UraQuery) o;
        // Lists compare element by element in order, so the same ids in another order make a
        // different query; the stream flag counts, although the URL does not read it.
        return stream == that.stream && returnList.equals(that.returnList) && stopId.equals(that.stopId)
                && vehicleId.equals(that.vehicleId) && tripId.equals(that.tripId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(returnList, stopId, vehicleId, tripId, stream);
    }
}
