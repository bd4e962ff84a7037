/*
 * Holds the parameters of a journey search and turns them into a URA3 request URL. Both locations
 * are serialized to JSON by the response parser and then encoded for the query string. Equality
 * and hashing use the same four fields that build the URL.
 */
package de.quavatra.realtime.app.ura.query;

import de.quavatra.realtime.app.ura.response.Ura3GsonResponseParser;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.util.UraQueryMessageUtils;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

/**
 * Searches journeys from a start to a destination that leave after the time, or arrive before it:
 * baseUrl/journeys?start=...&amp;destination=...&amp;time=...&amp;arrival=..., with both locations as URA3
 * JSON. A time of 0 means now.
 */
public class Ura3JourneyQuery implements Ura3Query {

    private Location start;
    private Location destination;
    /**
     * Zero stands for now and is replaced by the clock only when the URL is built.
     */
    private long timeInUnixEpochMillis;
    private boolean isArrivalTime;

    public Location getStart() {
        return start;
    }

    public void setStart(Location start) {
        this.start = start;
    }

    public Location getDestination() {
        return destination;
    }

    public void setDestination(Location destination) {
        this.destination = destination;
    }

    public long getTimeInUnixEpochMillis() {
        return timeInUnixEpochMillis;
    }

    public void setTimeInUnixEpochMillis(long timeInUnixEpochMillis) {
        this.timeInUnixEpochMillis = timeInUnixEpochMillis;
    }

    /**
     * @return true if the time is the latest arrival, false if it is the earliest departure
     */
    public boolean isArrivalTime() {
        return isArrivalTime;
    }

    public void setArrivalTime(boolean isArrivalTime) {
        this.isArrivalTime = isArrivalTime;
    }

    @Override
    public String toRequestUrl(String baseUrl) throws UnsupportedEncodingException {
        Ura3GsonResponseParser parser = new Ura3GsonResponseParser();
        return baseUrl + "/journeys?start=" + UraQueryMessageUtils.encodeMessage(parser.writeLocationData(start))
                + "&destination=" + UraQueryMessageUtils.encodeMessage(parser.writeLocationData(destination))
                + "&time=" + (timeInUnixEpochMillis != 0 ? timeInUnixEpochMillis : System.currentTimeMillis())
                + "&arrival=" + isArrivalTime;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Ura3JourneyQuery)) {
            return false;
        }
        Ura3JourneyQuery that = (Ura3JourneyQuery) o;
        // Compares the stored time, so two queries for now are equal even though the times they
        // send can differ; null locations compare equal through Objects.equals.
        return timeInUnixEpochMillis == that.timeInUnixEpochMillis && isArrivalTime == that.isArrivalTime
                && Objects.equals(start, that.start) && Objects.equals(destination, that.destination);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, destination, timeInUnixEpochMillis, isArrivalTime);
    }
}
