/*
 * Holds the display settings that Gson fills from the configuration file through Configuration;
 * with only getters, the values stay as read.
 */
package de.quavatra.realtime.app.util.configuration;

/**
 * How departure times are shown.
 */
public class AppearanceConfig {

    /**
     * Gson matches these by constant name; an unknown or missing value leaves timeFormat null.
     */
    public enum TimeFormat {
        COUNTDOWN, TOD, LEGACY
    }

    private TimeFormat timeFormat;
    /**
     * A key missing from the file leaves its field 0 or false.
     */
    private int relativeTimeUsageThresholdInMin;
    private boolean distinctionOfScheduledAndEstimatedDeparturesEnabled;
    private boolean showUra2LowFloorEnabled;
    private int previewWindowInMin;

    public TimeFormat getTimeFormat() {
        return timeFormat;
    }

    public int getRelativeTimeUsageThresholdInMin() {
        return relativeTimeUsageThresholdInMin;
    }

    public boolean isDistinctionOfScheduledAndEstimatedDeparturesEnabled() {
        return distinctionOfScheduledAndEstimatedDeparturesEnabled;
    }

    public boolean isShowUra2LowFloorEnabled() {
        return showUra2LowFloorEnabled;
    }

    public int getPreviewWindowInMin() {
        return previewWindowInMin;
    }
}
