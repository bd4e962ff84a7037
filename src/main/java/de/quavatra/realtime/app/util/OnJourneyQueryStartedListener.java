package de.quavatra.realtime.app.util;

import de.quavatra.realtime.app.ura.query.Ura3JourneyQuery;

/**
 * Runs the journey queries that a screen starts and stops, and hears when a query ended without
 * results.
 */
public interface OnJourneyQueryStartedListener {

    void startQuery(Ura3JourneyQuery query);

    void stopQuery();

    void onQueryFinished();
}
