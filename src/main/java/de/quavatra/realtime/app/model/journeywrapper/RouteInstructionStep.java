package de.quavatra.realtime.app.model.journeywrapper;

import de.quavatra.realtime.app.ura.response.data.RouteInstruction;

/**
 * A step of a walk: it starts at the given time and lasts the instruction's time in seconds.
 */
public class RouteInstructionStep implements JourneyStep {

    private final RouteInstruction routeInstruction;
    private final long startTimeInUnixEpochMillis;

    public RouteInstructionStep(RouteInstruction routeInstruction, long startTimeInUnixEpochMillis) {
        this.routeInstruction = routeInstruction;
        this.startTimeInUnixEpochMillis = startTimeInUnixEpochMillis;
    }

    @Override
    public long getBestDepartureTimeInUnixEpochMillis() {
        return startTimeInUnixEpochMillis;
    }

    @Override
    public long getBestArrivalTimeInUnixEpochMillis() {
        return startTimeInUnixEpochMillis + routeInstruction.getTime() * 1000L;
    }
}
