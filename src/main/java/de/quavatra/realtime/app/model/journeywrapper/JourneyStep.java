package de.quavatra.realtime.app.model.journeywrapper;

/**
 * One step of a journey element: when it is reached and when it is left.
 */
public interface JourneyStep {

    long getBestDepartureTimeInUnixEpochMillis();

    long getBestArrivalTimeInUnixEpochMillis();
}
