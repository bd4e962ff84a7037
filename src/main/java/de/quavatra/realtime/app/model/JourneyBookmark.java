/*
 * Holds a saved journey's uuid, its start and end descriptions, and its start and end times in
 * milliseconds since the Unix epoch, and can be passed in a Parcel. All fields are final and set
 * only by the constructor. writeToParcel and CREATOR must keep the same field order.
 */
package de.quavatra.realtime.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bookmarked journey: its uuid, where and when it starts and ends.
 */
public class JourneyBookmark implements Parcelable {

    /**
     * The id that BookmarksManager.removeJourney matches on.
     */
    private final String journeyUuid;
    private final String startDescription;
    private final String endDescription;
    private final long startTimeInUnixEpochMillis;
    private final long endTimeInUnixEpochMillis;

    public JourneyBookmark(String journeyUuid, String startDescription, String endDescription,
                           long startTimeInUnixEpochMillis, long endTimeInUnixEpochMillis) {
        this.journeyUuid = journeyUuid;
        this.startDescription = startDescription;
        this.endDescription = endDescription;
        this.startTimeInUnixEpochMillis = startTimeInUnixEpochMillis;
        this.endTimeInUnixEpochMillis = endTimeInUnixEpochMillis;
    }

    public String getJourneyUuid() {
        return journeyUuid;
    }

    public String getStartDescription() {
        return startDescription;
    }

    public String getEndDescription() {
        return endDescription;
    }

    public long getStartTimeInUnixEpochMillis() {
        return startTimeInUnixEpochMillis;
    }

    public long getEndTimeInUnixEpochMillis() {
        return endTimeInUnixEpochMillis;
    }

    public static final Creator<JourneyBookmark> CREATOR = new Creator<JourneyBookmark>() {
        @Override
        public JourneyBookmark createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes: three strings, then two longs. The
            // constructor takes its arguments in that same order, so a new field means changing
            // both sides and this call together.
            return new JourneyBookmark(in.readString(), in.readString(), in.readString(), in.readLong(), in.readLong());
        }

        @Override
        public JourneyBookmark[] newArray(int size) {
            return new JourneyBookmark[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(journeyUuid);
        out.writeString(startDescription);
        out.writeString(endDescription);
        out.writeLong(startTimeInUnixEpochMillis);
        out.writeLong(endTimeInUnixEpochMillis);
    }
}
