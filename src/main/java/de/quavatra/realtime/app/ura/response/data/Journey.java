/*
 * Holds one journey result: identity, price, footprint figures, start and end time and place,
 * per-key durations and distances, and an ordered element list that mixes trip and link elements.
 * getTripElements and getLinkElements filter that list by type. hasTimeConflicts walks the trip
 * elements in list order and compares their Prediction times. copy builds an independent duplicate
 * through Java serialization. Equality rests on uuid and query settings and the hash code on uuid
 * alone, so equal journeys always share a hash code.
 */
package de.quavatra.realtime.app.ura.response.data;

import de.quavatra.realtime.app.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class Journey extends UraResponseEntity {

    private static final String TAG = Journey.class.getName();

    public static final String TOTAL_KEY = "Total";
    private String uuid;
    /**
     * Price, footprints and element count start at the largest value of their type rather than
     * zero, so a value never set stays at Double.MAX_VALUE or Integer.MAX_VALUE.
     */
    private double priceValue = Double.MAX_VALUE;
    private int co2FootprintInGPTPKm = Integer.MAX_VALUE;
    private int noxFootprintInGPTPKm = Integer.MAX_VALUE;
    private String priceCurrency;

    private long startTimeInUnixEpochMillis;
    private long endTimeInUnixEpochMillis;

    private int elementCount = Integer.MAX_VALUE;

    private Location startLocation;
    private Location endLocation;

    private HashMap<String, Integer> durationsInS;
    private HashMap<String, Double> distancesInM;

    /**
     * Ordered mix of JourneyTripElement and JourneyLinkElement objects; the filters and
     * hasTimeConflicts all iterate it, so it must be set to a non-null list before they are
     * called.
     */
    private List<JourneyElement> elementList;

    private List<Message> messageList;
    public enum Mode { Compact, Details, Update }
    private Mode mode;
    public enum Status { OK, Disturbed, UnknownId, OutdatedEstimation }
    private Status status;
    private String querySettings;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public double getPriceValue() {
        return priceValue;
    }

    public void setPriceValue(double priceValue) {
        this.priceValue = priceValue;
    }

    public int getCo2FootprintInGPTPKm() {
        return co2FootprintInGPTPKm;
    }

    public void setCo2FootprintInGPTPKm(int co2FootprintInGPTPKm) {
        this.co2FootprintInGPTPKm = co2FootprintInGPTPKm;
    }

    public int getNoxFootprintInGPTPKm() {
        return noxFootprintInGPTPKm;
    }

    public void setNoxFootprintInGPTPKm(int noxFootprintInGPTPKm) {
        this.noxFootprintInGPTPKm = noxFootprintInGPTPKm;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public int getElementCount() {
        return elementCount;
    }

    public void setElementCount(int elementCount) {
        this.elementCount = elementCount;
    }

    public long getStartTimeInUnixEpochMillis() {
        return startTimeInUnixEpochMillis;
    }

    public void setStartTimeInUnixEpochMillis(long startTimeInUnixEpochMillis) {
        this.startTimeInUnixEpochMillis = startTimeInUnixEpochMillis;
    }

    public long getEndTimeInUnixEpochMillis() {
        return endTimeInUnixEpochMillis;
    }

    public void setEndTimeInUnixEpochMillis(long endTimeInUnixEpochMillis) {
        this.endTimeInUnixEpochMillis = endTimeInUnixEpochMillis;
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(Location startLocation) {
        this.startLocation = startLocation;
    }

    public Location getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(Location endLocation) {
        this.endLocation = endLocation;
    }

    public HashMap<String, Integer> getDurationsInS() {
        return durationsInS;
    }

    public void setDurationsInS(HashMap<String, Integer> durationsInS) {
        this.durationsInS = durationsInS;
    }

    public HashMap<String, Double> getDistancesInM() {
        return distancesInM;
    }

    public void setDistancesInM(HashMap<String, Double> distancesInM) {
        this.distancesInM = distancesInM;
    }

    public List<JourneyElement> getElementList() {
        return elementList;
    }

    public void setElementList(List<JourneyElement> elementList) {
        this.elementList = elementList;
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getQuerySettings() {
        return querySettings;
    }

    public void setQuerySettings(String querySettings) {
        this.querySettings = querySettings;
    }

    /**
     * Returns a new list holding the trip elements in their original order, with link elements and
     * other JourneyElement kinds left out; changing the returned list leaves elementList
     * untouched.
     */
    public List<JourneyTripElement> getTripElements() {
        List<JourneyTripElement> result = new ArrayList<>();

        for (JourneyElement rawElement : this.elementList) {
            if (rawElement instanceof JourneyTripElement) {
                result.add((JourneyTripElement) rawElement);
            }
        }

        return result;
    }

    /**
     * Same filtering as getTripElements, keeping only link elements.
     */
    public List<JourneyLinkElement> getLinkElements() {
        List<JourneyLinkElement> result = new ArrayList<>();

        for (JourneyElement rawElement : this.elementList) {
            if (rawElement instanceof JourneyLinkElement) {
                result.add((JourneyLinkElement) rawElement);
            }
        }

        return result;
    }

    /**
     * Deep copy made by writing this journey to an in-memory object stream and reading it back, so
     * nested locations, elements and messages come back as fresh objects. Every reachable object
     * must be Serializable; NotSerializableException is an IOException, so that case, like any
     * read failure, returns null instead of throwing.
     */
    public Journey copy() {
        Journey result = null;

        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
            objOut.writeObject(this);

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream objIn = new ObjectInputStream(byteIn);
            result = (Journey) objIn.readObject();
        } catch (IOException | ClassNotFoundException e) {
            result = null;
        }

        return result;
    }

    /**
     * Returns true at the first ordering problem found: the journey ending before it starts, a
     * trip whose end Prediction has a scheduled departure before its start Prediction's, or a trip
     * departing before the previous trip arrives.
     */
    public boolean hasTimeConflicts() {
        if (this.endTimeInUnixEpochMillis < this.startTimeInUnixEpochMillis) {
            return true;
        }

        // Only trip elements update this, so for trip A, link, trip B, B is checked against A.
        JourneyTripElement prevTrip = null;

        for (JourneyElement currentGenericElement : this.elementList) {
            if (currentGenericElement instanceof JourneyTripElement) {
                JourneyTripElement currentTrip = (JourneyTripElement) currentGenericElement;

                if (currentTrip.getEnd().getScheduledDepartureInUnixEpochMillis() < currentTrip.getStart().getScheduledDepartureInUnixEpochMillis()) {
                    return true;
                }
                if (prevTrip != null) {
                    // Best times prefer the estimate and fall back to the schedule when the
                    // estimate is 0. Example: previous arrival 1000 and current departure 900
                    // gives true; a departure of 1000 does not.
                    if (currentTrip.getStart().getBestDepartureInUnixEpochMillis() < prevTrip.getEnd().getBestArrivalInUnixEpochMillis()) {
                        return true;
                    }
                }

                prevTrip = currentTrip;
            }
        }

        return false;
    }

    /*
        Hash code and equality
         ...and of course they only work well if the underlying data
             is well-defined and unique :)
    */

    @Override
    public int hashCode() {
        if(Log.V)
            Log.v(TAG, "hashCode()");

        // A null uuid hashes to 0.
        return (this.uuid != null) ? this.uuid.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if(Log.V)
            Log.v(TAG, "equals()");

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        Journey that = (Journey) obj;
        // The parent result, uuid and querySettings decide equality; times, prices, elements and
        // messages take no part.
        return new EqualsBuilder()
            .appendSuper(super.equals(obj))
            .append(this.uuid, that.uuid)
            .append(this.querySettings, that.querySettings)
        .isEquals();
    }
}
