/*
 * Fetches departure predictions for one stop in a one-time query and hands a short, ordered and
 * filtered list to a listener. startFetchingData creates a new client and a query for the stop.
 * onReceiveUraResponse collects valid, distinct predictions, and onFinishProcessingUraQuery stops
 * the client, sorts by estimated time, applies the stop's predicate and trims to the number of
 * departures set in preferences. Empty responses and every failure except a missing internet
 * connection are reported as didFailWithNoResponse. The listener, and a predicate for the stop id
 * the predictions carry, must be set before a round with predictions finishes.
 */
package de.quavatra.realtime.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.model.Predicate;
import de.quavatra.realtime.app.ura.query.UraQuery;
import de.quavatra.realtime.app.ura.response.UraPredictionResponse;
import de.quavatra.realtime.app.ura.response.UraResponse;
import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;
import de.quavatra.realtime.app.util.configuration.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class UraWidgetPredictionResponseProvider implements
		UraAppClientListener {
	private static final String TAG = UraWidgetPredictionResponseProvider.class
			.getCanonicalName();

	/**
	 * UraAppClient to perform query on URA server.
	 */
	private UraAppClient client;

	/**
	 * Reused across fetches; it is cleared at the start of each one, not replaced.
	 */
	private final ArrayList<UraPredictionResponse> predictions = new ArrayList<UraPredictionResponse>();

	private UraStopInformationResponse stopPoint = null;

	private PredictionsProviderListener listener;
	
	/**
	 * Predicates keyed by stop id, filled by setFilter; a later call for the same id replaces the
	 * earlier predicate.
	 */
	private HashMap<String, Predicate<UraPredictionResponse>> filterPredicates = new HashMap<String, Predicate<UraPredictionResponse>>();

    private final Context context;

	public interface PredictionsProviderListener {
		void didFinishProcessingUraQuery(UraStopInformationResponse stopPoint,
				ArrayList<UraPredictionResponse> predictions);

		void didFailWithNoResponse();

		void didFailWithNoInternetConnection();
	}

	UraWidgetPredictionResponseProvider(Context context) {
        this.context = context;
    }

	public void setListener(PredictionsProviderListener listener) {
		this.listener = listener;
	}

	/**
	 * Each call replaces the client and the stop point, and drops the predictions of the last call.
	 */
	void startFetchingData(final UraStopInformationResponse stopPoint) {
		if (Log.D)
			Log.d(TAG, "startFetchingData()");
	
		this.stopPoint = stopPoint;
		predictions.clear();
		
		client = new UraAppClient(context);
		final UraQuery query = new UraQuery();
		query.setReturnList(new ArrayList<String>(Arrays.asList(
				"stoppointindicator", "lineid", "linename", "stoppointtype",
				"directionid", "destinationtext", "vehicleid", "visitnumber",
				"tripid", "estimatedtime", "expiretime", "stopid","stoppointname","towards")));
		query.setStopId(new ArrayList<String>(Collections.singletonList(stopPoint.getStopId())));
		
		client.setListener(this);
		client.setQuery(query, new UraAppClient.OnQueryListener() {
			
			@Override
			public void onReadyToStartQuery() {
				client.startOneTimeQuery();
			}
		});
		
				
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceiveUraResponse(UraResponse response) {
		if (Log.D)
			Log.d(TAG, "onReceiveUraResponse()");

		if (response.getResponseType() == UraResponse.PREDICTION) {
			UraPredictionResponse prediction = (UraPredictionResponse) response;
			if (prediction.isValid()) {
				// Uses UraPredictionResponse.equals, so a prediction that arrives twice in one
				// round is kept once.
				if (!predictions.contains(response)) {
					predictions.add(prediction);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceiveEmptyUraResponse() {
		if (Log.D)
			Log.d(TAG, "onReceiveEmptyUraResponse()");
		
		this.listener.didFailWithNoResponse();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFinishProcessingUraQuery() {
		if (Log.D)
			Log.d(TAG, "onFinishProcessingUraQuery()");
		
		// The client is stopped before the results are processed, because each client serves a
		// single one-time query.
		client.stopQuery();

		Collections.sort(predictions, 
				new Comparator<UraPredictionResponse>() {
			
			@Override
			public int compare(UraPredictionResponse lhs, UraPredictionResponse rhs) {
				// Ascending by estimated time: predictions at 9000 and 5000 come out as 5000, then
				// 9000.
				return Long.valueOf(lhs.getEstimatedTime()).compareTo(rhs.getEstimatedTime());
			}
		});
		
		ArrayList<UraPredictionResponse> filteredResults = filterResults(predictions);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int defaultValue = (Configuration.getConfiguration().getWidget().getDefaultNumberOfDepartures());
		// The limit comes from preferences, falling back to the configured default, and is capped
		// by the number of results. A limit of 5 with 3 results shows 3; with 8 results it shows
		// the 5 earliest.
		int noOfDepartures = Math.min(prefs.getInt(context.getString(R.string.pref_max_number_of_departures_key_widget), defaultValue), 
									  filteredResults.size());
		// subList is copied, so the list handed to the listener does not depend on
		// filteredResults.
		ArrayList<UraPredictionResponse> displayedResults = new ArrayList<UraPredictionResponse>(filteredResults.subList(0, noOfDepartures));
		
		this.listener.didFinishProcessingUraQuery(stopPoint, displayedResults);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFailWithoutUraServer() {
		if (Log.D)
			Log.d(TAG, "onFailWithoutUraServer()");
		this.listener.didFailWithNoResponse();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFailWithoutInternetConnection() {
		if (Log.D)
			Log.d(TAG, "onFailWithoutInternetConnection()");
		
		this.listener.didFailWithNoInternetConnection();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFailGettingResponse() {
		if (Log.D)
			Log.d(TAG, "onFailGettingResponse()");
		
		this.listener.didFailWithNoResponse();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFailWithUnknownException(Exception exception) {
		if (Log.D)
			Log.d(TAG, "onFailWithUnknownException()");
		this.listener.didFailWithNoResponse();
	}
	
    /**
     * Registers the filter used for the predictions of the given stop.
     */
	public void setFilter(Predicate<UraPredictionResponse> predicate, String stopPointId) {
		if (Log.D)
			Log.d(TAG, "setFilter()");
		filterPredicates.put(stopPointId, predicate);
	}
	
	/**
	 * Keeps only the predictions accepted by the filter registered for the stop of the first prediction.
	 */
	private ArrayList<UraPredictionResponse> filterResults(ArrayList<UraPredictionResponse> predictions) {
		ArrayList<UraPredictionResponse> filteredPredictions = new ArrayList<UraPredictionResponse>();
		if(predictions !=null && predictions.size() > 0){
			// The predicate is looked up by the first prediction's stop id and applied to every
			// prediction. An empty or null input gives an empty list.
			String stopId = predictions.get(0).getStopId();
			
			for (UraPredictionResponse prediction : predictions) {
				Predicate<UraPredictionResponse> filter = filterPredicates.get(stopId);
	
				if (filter.apply(prediction)) {
					filteredPredictions.add(prediction);
				}
			}
		}
		return filteredPredictions;
	}
}
