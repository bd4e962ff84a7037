package de.quavatra.realtime.app.model.journeywrapper;

import de.quavatra.realtime.app.ura.response.data.Prediction;

/**
 * A step at a stop event: its times are the prediction's best times.
 */
public class PredictionStep implements JourneyStep {

    private final Prediction prediction;

    public PredictionStep(Prediction prediction) {
        this.prediction = prediction;
    }

    @Override
    public long getBestDepartureTimeInUnixEpochMillis() {
        return prediction.getBestDepartureInUnixEpochMillis();
    }

    @Override
    public long getBestArrivalTimeInUnixEpochMillis() {
        return prediction.getBestArrivalInUnixEpochMillis();
    }
}
