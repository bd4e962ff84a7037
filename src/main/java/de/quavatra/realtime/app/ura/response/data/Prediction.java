/*
 * Times for one stop visit: estimated, aimed and scheduled arrival and departure, an expiry time
 * and a visit number, plus the stop's Location. The best-time getters pick the estimate when one
 * is set and fall back to the schedule, and Journey.hasTimeConflicts uses them to compare
 * consecutive trips. Equality covers every field.
 */
package de.quavatra.realtime.app.ura.response.data;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class Prediction extends UraResponseEntity {

    private Location location;
    /**
     * All times are epoch milliseconds and stay 0 while never set; the best-time getters read 0 as
     * no estimate.
     */
    private long estimatedArrivalInUnixEpochMillis;
    private long estimatedDepartureInUnixEpochMillis;
    private long aimedArrivalInUnixEpochMillis;
    private long aimedDepartureInUnixEpochMillis;
    private long expireTimeInUnixEpochMillis;
    private long scheduledArrivalInUnixEpochMillis;
    private long scheduledDepartureInUnixEpochMillis;
    /**
     * Starts at Integer.MAX_VALUE while never set, and takes part in equals at that value.
     */
    private int visitNumber = Integer.MAX_VALUE;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public long getEstimatedArrivalInUnixEpochMillis() {
        return estimatedArrivalInUnixEpochMillis;
    }

    public void setEstimatedArrivalInUnixEpochMillis(long estimatedArrivalInUnixEpochMillis) {
        this.estimatedArrivalInUnixEpochMillis = estimatedArrivalInUnixEpochMillis;
    }

    public long getEstimatedDepartureInUnixEpochMillis() {
        return estimatedDepartureInUnixEpochMillis;
    }

    public void setEstimatedDepartureInUnixEpochMillis(long estimatedDepartureInUnixEpochMillis) {
        this.estimatedDepartureInUnixEpochMillis = estimatedDepartureInUnixEpochMillis;
    }

    public long getAimedArrivalInUnixEpochMillis() {
        return aimedArrivalInUnixEpochMillis;
    }

    public void setAimedArrivalInUnixEpochMillis(long aimedArrivalInUnixEpochMillis) {
        this.aimedArrivalInUnixEpochMillis = aimedArrivalInUnixEpochMillis;
    }

    public long getAimedDepartureInUnixEpochMillis() {
        return aimedDepartureInUnixEpochMillis;
    }

    public void setAimedDepartureInUnixEpochMillis(long aimedDepartureInUnixEpochMillis) {
        this.aimedDepartureInUnixEpochMillis = aimedDepartureInUnixEpochMillis;
    }

    public long getExpireTimeInUnixEpochMillis() {
        return expireTimeInUnixEpochMillis;
    }

    public void setExpireTimeInUnixEpochMillis(long expireTimeInUnixEpochMillis) {
        this.expireTimeInUnixEpochMillis = expireTimeInUnixEpochMillis;
    }

    public long getScheduledArrivalInUnixEpochMillis() {
        return scheduledArrivalInUnixEpochMillis;
    }

    public void setScheduledArrivalInUnixEpochMillis(long scheduledArrivalInUnixEpochMillis) {
        this.scheduledArrivalInUnixEpochMillis = scheduledArrivalInUnixEpochMillis;
    }

    public long getScheduledDepartureInUnixEpochMillis() {
        return scheduledDepartureInUnixEpochMillis;
    }

    public void setScheduledDepartureInUnixEpochMillis(long scheduledDepartureInUnixEpochMillis) {
        this.scheduledDepartureInUnixEpochMillis = scheduledDepartureInUnixEpochMillis;
    }

    public int getVisitNumber() {
        return visitNumber;
    }

    public void setVisitNumber(int visitNumber) {
        this.visitNumber = visitNumber;
    }

    /**
     * Returns the estimated arrival unless it is 0, otherwise the scheduled arrival; aimed times
     * are never consulted. Example: estimated 0 and scheduled 5000 gives 5000; estimated 5060
     * gives 5060 whatever the schedule says. If both are 0, the result is 0.
     */
    public long getBestArrivalInUnixEpochMillis() {
        return (this.getEstimatedArrivalInUnixEpochMillis() != 0)
                ? this.getEstimatedArrivalInUnixEpochMillis()
                : this.getScheduledArrivalInUnixEpochMillis();
    }
    /**
     * Same choice for departures: the estimated departure when non-zero, otherwise the scheduled
     * departure, which may itself be 0.
     */
    public long getBestDepartureInUnixEpochMillis() {
        return (this.getEstimatedDepartureInUnixEpochMillis() != 0)
                ? this.getEstimatedDepartureInUnixEpochMillis()
                : this.getScheduledDepartureInUnixEpochMillis();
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

        Prediction that = (Prediction) obj;
        // Folds in the parent result, then compares the Location through Location.equals, then all
        // seven time values and the visit number; a difference in any one, the expiry time
        // included, makes two predictions unequal.
        return new EqualsBuilder()
            .appendSuper(super.equals(obj))
            .append(this.getLocation(), that.getLocation())
            .append(this.getEstimatedArrivalInUnixEpochMillis(), that.getEstimatedArrivalInUnixEpochMillis())
            .append(this.getEstimatedDepartureInUnixEpochMillis(), that.getEstimatedDepartureInUnixEpochMillis())
            .append(this.getAimedArrivalInUnixEpochMillis(), that.getAimedArrivalInUnixEpochMillis())
            .append(this.getAimedDepartureInUnixEpochMillis(), that.getAimedDepartureInUnixEpochMillis())
            .append(this.getScheduledDepartureInUnixEpochMillis(), that.getScheduledDepartureInUnixEpochMillis())
            .append(this.getScheduledArrivalInUnixEpochMillis(), that.getScheduledArrivalInUnixEpochMillis())
            .append(this.getExpireTimeInUnixEpochMillis(), that.getExpireTimeInUnixEpochMillis())
            .append(this.getVisitNumber(), that.getVisitNumber())
        .isEquals();
    }
}
