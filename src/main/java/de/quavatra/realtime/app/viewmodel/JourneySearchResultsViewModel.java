/*
 * Keeps the found journeys in a private list, orders them by a stored sorting mode and republishes
 * them as list items followed by an optional footer. setJourneys and sort both re-sort and
 * rebuild, while setFooter only rebuilds, and every rebuild ends with one change notice to
 * listeners. The mode last passed to sort is reused by each later setJourneys, so new results keep
 * the order the user picked. The base journey is a separate object that callers edit in place; its
 * start and destination reach getStart and getDestination only after updateStartAndDestination
 * runs.
 */
package de.quavatra.realtime.app.viewmodel;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.model.journeywrapper.JourneyWrapper;
import de.quavatra.realtime.app.ura.query.Ura3JourneyQuery;
import de.quavatra.realtime.app.ura.response.data.Journey;
import de.quavatra.realtime.app.ura.response.data.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The journey search results: the found journeys in the chosen order, then a footer. The base
 * journey holds the searched start and destination.
 */
public class JourneySearchResultsViewModel extends ListViewModel<BaseAttributes> {

    public static final int JOURNEY_TYPE = R.id.journey_type;

    /**
     * Values sort understands; any other string, including these in another letter case, falls
     * back to departure order, and a null mode throws in the string switch.
     */
    public static final String SORT_BY_DEPARTURE = "departure";
    public static final String SORT_BY_ARRIVAL = "arrival";
    public static final String SORT_BY_DURATION = "duration";
    public static final String SORT_BY_CHANGES = "changes";

    /**
     * A found journey.
     */
    public static class JourneyAttributes extends BaseAttributes {
        public final JourneyWrapper journey;

        JourneyAttributes(JourneyWrapper journey) {
            super(JOURNEY_TYPE);
            this.journey = journey;
        }
    }

    /**
     * Final, so every caller of getBaseJourney gets the same instance and edits its start and end
     * in place.
     */
    private final Journey baseJourney = new Journey();
    private final List<JourneyWrapper> journeys = new ArrayList<>();
    private FooterAttributes footer;
    private Ura3JourneyQuery lastSearchSettings;
    /**
     * Departure order until sort is called; the mode is then kept across later setJourneys calls.
     */
    private String sortingMode = SORT_BY_DEPARTURE;
    private Location start;
    private Location destination;

    public int getJourneyCount() {
        return journeys.size();
    }

    /**
     * A copy, so changing the returned list neither reorders nor alters the rows.
     */
    public List<JourneyWrapper> getJourneys() {
        return new ArrayList<>(journeys);
    }

    public Journey getBaseJourney() {
        return baseJourney;
    }

    /**
     * Takes the start and destination the base journey holds now.
     */
    public void updateStartAndDestination() {
        // Takes the locations the base journey holds right now; replacing them later is not seen
        // until this runs again.
        start = baseJourney.getStartLocation();
        destination = baseJourney.getEndLocation();
        fireViewModelChanged();
    }

    public Location getStart() {
        return start;
    }

    public Location getDestination() {
        return destination;
    }

    public Ura3JourneyQuery getLastSearchSettings() {
        return lastSearchSettings;
    }

    public void setLastSearchSettings(Ura3JourneyQuery lastSearchSettings) {
        this.lastSearchSettings = lastSearchSettings;
    }

    /**
     * Replaces the whole list, so an empty list leaves only the footer row; the stored mode is
     * applied before the rows are rebuilt.
     */
    public void setJourneys(List<JourneyWrapper> found) {
        journeys.clear();
        journeys.addAll(found);
        sort(sortingMode);
    }

    public void setFooter(FooterAttributes footer) {
        this.footer = footer;
        rebuild();
    }

    /**
     * Orders the journeys by departure, arrival, duration or number of changes; ties keep the
     * departure order.
     */
    public void sort(String mode) {
        sortingMode = mode;
        // Departure time is also the tiebreaker: two 30-minute journeys leaving at 10:05 and 09:50
        // end up as 09:50, then 10:05, under duration order.
        Comparator<JourneyWrapper> byDeparture = Comparator.comparingLong(JourneyWrapper::getStartTimeInUnixEpochMillis);
        Comparator<JourneyWrapper> order;
        switch (mode) {
            case SORT_BY_ARRIVAL:
                order = Comparator.comparingLong(JourneyWrapper::getEndTimeInUnixEpochMillis);
                break;
            case SORT_BY_DURATION:
                order = Comparator.comparingInt(JourneyWrapper::getTotalDurationInFullMin);
                break;
            case SORT_BY_CHANGES:
                order = Comparator.comparingInt(JourneyWrapper::getNumberOfChanges);
                break;
            default:
                order = byDeparture;
        }
        // With the explicit tiebreaker, tied journeys land in departure order whatever order they
        // were in before the sort.
        Collections.sort(journeys, order.thenComparing(byDeparture));
        rebuild();
    }

    /**
     * Rows are rebuilt from nothing on each call: journeys in list order, then the footer only
     * when one is set.
     */
    private void rebuild() {
        clearItems();
        for (JourneyWrapper journey : journeys) {
            addItem(new JourneyAttributes(journey));
        }
        if (footer != null) {
            addItem(footer);
        }
        fireViewModelChanged();
    }
}
