/*
 * Immutable filter entry whose equality covers all three fields.
 */
package de.quavatra.realtime.app.model;

import java.util.Objects;

/**
 * Whether the departures of one line towards one destination are shown at a bookmarked stop.
 */
public class StopPointFilterSetting {

    private final String lineName;
    private final String destinationText;
    private final boolean isOn;

    public StopPointFilterSetting(String lineName, String destinationText, boolean isOn) {
        this.lineName = lineName;
        this.destinationText = destinationText;
        this.isOn = isOn;
    }

    public String getLineName() {
        return lineName;
    }

    public String getDestinationText() {
        return destinationText;
    }

    public boolean isOn() {
        return isOn;
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof rather than a class check, so a subclass instance can compare equal.
        if (!(o instanceof StopPointFilterSetting)) {
            return false;
        }
        StopPointFilterSetting that = (StopPointFilterSetting) o;
        // isOn is part of equality, so the same line and destination switched on and off are two
        // distinct entries, and a HashSet can hold both; Objects.equals accepts null names.
        return isOn == that.isOn && Objects.equals(lineName, that.lineName) && Objects.equals(destinationText, that.destinationText);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, as the HashSet storage in
        // BookmarksManager needs.
        return Objects.hash(lineName, destinationText, isOn);
    }
}
