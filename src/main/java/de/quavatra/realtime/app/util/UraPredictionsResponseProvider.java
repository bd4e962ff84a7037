package de.quavatra.realtime.app.util;

import de.quavatra.realtime.app.model.Predicate;
import de.quavatra.realtime.app.ura.response.UraPredictionResponse;

/**
 * Shared parts of the prediction providers.
 */
public final class UraPredictionsResponseProvider {

    /**
     * Keeps every prediction: the filter of a stop that has none set.
     */
    public static final Predicate<UraPredictionResponse> TRIVIAL_POSITIVE_FILTER = new Predicate<UraPredictionResponse>() {
        @Override
        public boolean apply(UraPredictionResponse element) {
            return true;
        }
    };

    private UraPredictionsResponseProvider() {
    }
}
