package de.quavatra.realtime.app.util;

import de.quavatra.realtime.app.ura.query.UraQuery;
import de.quavatra.realtime.app.ura.response.UraPredictionResponse;

import java.util.Comparator;

/**
 * Told by a prediction provider how its list of departures changes; it also gives the provider its
 * query, sort order and the rule that one prediction replaces another.
 */
public interface UraPredictionsResponseProviderListener {

    UraQuery willPerformQuery();

    Comparator<UraPredictionResponse> willSortPredictions();

    boolean overridePrediction(UraPredictionResponse first, UraPredictionResponse second);

    void addPrediction(int position);

    void movePrediction(int fromPosition, int toPosition);

    void removePrediction(int position);

    void onUpdateItemWithDepartureTime(int position);

    void onUpdateData();

    void onReceiveEmptyPredictionList();

    void onFinishProcessingUraQuery();

    void onFailWithoutUraServer();

    void onFailWithoutInternetConnection();

    void onFailGettingResponse();

    void onFailWithUnknownException(Exception exception);
}
