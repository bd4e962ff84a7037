/*
 * Tracks the positions and messages of the vehicles predicted at one stop, using two chained URA
 * queries. A SimpleUraPredictionsResponseProvider runs the stop query built in willPerformQuery
 * and calls onUpdateData, which copies its vehicle-id-to-prediction map and builds a second query
 * for those vehicle ids on the UraAppClient. Responses to that query reach uraListener, which
 * buffers each location whose trip id matches the vehicle's prediction, and buffers every vehicle
 * message. When a round finishes, vehicles missing from it are reported through removeEntry, the
 * buffers become the public snapshot lists, and the listener gets onUpdateData. startServerUpdates
 * must run before the first prediction update, since it creates the client that
 * refreshVehicleQuery uses.
 */
package de.quavatra.realtime.app.util;

import android.content.Context;

import de.quavatra.realtime.app.ura.query.UraQuery;
import de.quavatra.realtime.app.ura.response.UraPredictionResponse;
import de.quavatra.realtime.app.ura.response.UraResponse;
import de.quavatra.realtime.app.ura.response.UraVehicleLocationResponse;
import de.quavatra.realtime.app.ura.response.UraVehicleMessageResponse;
import de.quavatra.realtime.app.util.configuration.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Queries URA server with given {@link UraQuery} and returns one or more {@link UraVehicleLocationResponse} .
 */
public class UraVehicleLocationResponseProvider implements UraPredictionsResponseProviderListener {
	private static final String TAG = UraVehicleLocationResponseProvider.class
			.getSimpleName();
	private final Context context;

	/**
	 * Snapshot of the last finished round. Each round replaces it with a fresh copy, but
	 * stopServerUpdates clears it in place, so a reference held by a listener is emptied on stop.
	 */
	public List<UraVehicleLocationResponse> vehicleLocations = new ArrayList<UraVehicleLocationResponse>();
	/**
	 * Buffer for the current round's accepted locations, filled by addVehicleLocation and emptied
	 * after each round is published.
	 */
	private final List<UraVehicleLocationResponse> newVehicleLocations = new ArrayList<UraVehicleLocationResponse>();
	public List<UraVehicleMessageResponse> vehicleMessages = new ArrayList<UraVehicleMessageResponse>();
	private List<UraVehicleMessageResponse> newVehicleMessages = new ArrayList<UraVehicleMessageResponse>();
	private final SimpleUraPredictionsResponseProvider predictionsProvider;

	/**
	 * Copy of the predictions provider's map, replaced on each prediction update and read by
	 * isObsolete to accept or drop each location.
	 */
	public HashMap<String, UraPredictionResponse> vehicleIdToPredictionMapping = new HashMap<String, UraPredictionResponse>();

	private UraVehicleLocationResponseProviderListener listener;
	/**
	 * Lets startSubscribingToQuery run only once per startServerUpdates call; later query changes
	 * only replace the query on the running client.
	 */
	private boolean isStarted = false;

	public UraVehicleLocationResponseProvider(Context context) {
		if (Log.D)
			Log.d(TAG, "new UraVehicleLocationResponseProvider");

		this.context = context;
		predictionsProvider = new SimpleUraPredictionsResponseProvider(this.context);
		predictionsProvider.setListener(this);
	}

	/**
	 * UraAppClient to perform query on URA server.
	 */
	private UraAppClient uraClient = null;

	private final UraAppClientListener uraListener = new UraAppClientListener() {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onReceiveUraResponse(UraResponse response) {
			// Vehicle locations and vehicle messages are handled. Other types are ignored.
			if (response.getResponseType() == UraResponse.VEHICLE_LOCATION) {
				// Locations pass through isObsolete before they are buffered. Messages below are
				// buffered without any check.
				addVehicleLocation((UraVehicleLocationResponse) response);
			} else if (response.getResponseType() == UraResponse.VEHICLE_MESSAGE) {
				UraVehicleMessageResponse vehicleMsgResponse = (UraVehicleMessageResponse) response;
				newVehicleMessages.add(vehicleMsgResponse);
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onReceiveEmptyUraResponse() {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onFinishProcessingUraQuery() {
			if (Log.D)
				Log.d(TAG, "onFinishProcessingUraQuery()");

			// remove old vehicle locations not received anymore
			removeOutdatedVehicleLocations();
			// Must run after removeOutdatedVehicleLocations, which compares the old vehicle locations
			// with newVehicleLocations. Both lists are copied before the pending lists are cleared,
			// so the listener and later readers see this round's snapshot.
			vehicleLocations = new ArrayList<UraVehicleLocationResponse>(newVehicleLocations);
			vehicleMessages = new ArrayList<UraVehicleMessageResponse>(newVehicleMessages);
			if (listener != null)
				listener.onUpdateData();
			// The buffers are cleared only after the listener call; the listener reads the copies
			// made above, so clearing does not touch what it received.
			newVehicleLocations.clear();
			newVehicleMessages.clear();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onFailWithoutUraServer() {
			if (listener != null)
				listener.onFailWithoutUraServer();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onFailWithoutInternetConnection() {
			if (listener != null)
				listener.onFailWithoutInternetConnection();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onFailGettingResponse() {
			if (listener != null)
				listener.onFailGettingResponse();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onFailWithUnknownException(Exception exception) {
			if (listener != null)
				listener.onFailWithUnknownException(exception);
		}
	};

	private String stopId;

	private void addVehicleLocation(final UraVehicleLocationResponse vehicleLocation) {

		if (Log.V)
			Log.v(TAG, "addVehicleLocation()");

		if (isObsolete(vehicleLocation)) {
			return ;
		}

		newVehicleLocations.add(vehicleLocation);
	}

	/**
	 * Returns true when the vehicle has no prediction at this stop, or when its prediction carries
	 * a different trip id. For example, a vehicle predicted on trip A that reports a location on
	 * trip B is dropped.
	 */
	private boolean isObsolete(
			UraVehicleLocationResponse vehicleLocation) {
		UraPredictionResponse predictionResponse = vehicleIdToPredictionMapping.get(vehicleLocation.getVehicleId());
		
		if (predictionResponse == null) {
			return true;
		}
		
		
		return !vehicleLocation.getTripId().equals(predictionResponse.getTripId());
	}
	
	@Override
	public void onUpdateData() {
		// The map is copied, so changes inside the predictions provider do not alter the lookups
		// isObsolete makes during a round.
		vehicleIdToPredictionMapping = new HashMap<String, UraPredictionResponse>(predictionsProvider.vehicleIdToPredictionMapping);
		refreshVehicleQuery();
	}



	/**
	 * The query streams when polling is disabled and polls otherwise. setQuery is skipped when
	 * UraQuery.equals finds the new query equal to the current one, so an unchanged set of vehicle
	 * ids leaves the running query as it is.
	 */
	private void refreshVehicleQuery() {
		UraQuery query = new UraQuery();
		query.setStream(!(Configuration.getConfiguration().getServer().getPolling().isEnabled()));
		query.setReturnList(getVehicleReturnList());
		query.setVehicleId(predictionsProvider.vehicleIds);
		
		if (uraClient.getQuery() == null || !uraClient.getQuery().equals(query)){
			uraClient.setQuery(query, new UraAppClient.OnQueryListener() {
				@Override
				public void onReadyToStartQuery() {	
					if (!isStarted) {
						uraClient.startSubscribingToQuery();
						isStarted = true;
					}
				}
			});
		}
	}

	private List<String> getVehicleReturnList() {
		return new ArrayList<String>(Arrays.asList("vehicleid",
				"vehiclelatitude", "vehiclelongitude", "vehiclenextstopcode",
				"vehiclelinename", "tripid", "lowfloorvehicle", "messageuuid", "messagetext"));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Comparator<UraPredictionResponse> willSortPredictions() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UraQuery willPerformQuery() {
		// Stop query for the id saved by startServerUpdates. It returns vehicleid and tripid, the
		// two fields isObsolete compares locations against.
		final UraQuery query = new UraQuery();
		query.setStream(!(Configuration.getConfiguration().getServer().getPolling().isEnabled()));
		query.setReturnList(new ArrayList<String>(Arrays.asList("lineid",
				"linename", "directionid", "destinationtext",
				"destinationname", "estimatedtime", "vehicleid", "tripid")));
		query.setStopId(new ArrayList<String>(Arrays.asList(stopId)));
		return query;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean overridePrediction(UraPredictionResponse first,
			UraPredictionResponse second) {
		// Two predictions are treated as the same departure when both trip id and visit number
		// match.
		return first.getTripId().equals(second.getTripId())
				&& first.getVisitNumber() == second.getVisitNumber();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceiveEmptyPredictionList() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFailWithoutUraServer() {
		// Server and connection failures on the prediction side all reach the listener as
		// onFailGettingResponse. The matching failures in uraListener keep their own kind.
		if (listener != null)
			listener.onFailGettingResponse();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFailWithoutInternetConnection() {
		if (listener != null)
			listener.onFailGettingResponse();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFailGettingResponse() {
		if (listener != null)
			listener.onFailGettingResponse();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFailWithUnknownException(Exception exception) {
		if (listener != null)
			listener.onFailWithUnknownException(exception);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addPrediction(int position) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void movePrediction(int fromPosition, int toPosition) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removePrediction(int position) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFinishProcessingUraQuery() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUpdateItemWithDepartureTime(int position) {
	}

	/**
	 * Start fetching data from URA server.
	 */
	public void startServerUpdates(String stopId) {
		if (Log.V)
			Log.v(TAG, "startServerUpdates()");

		this.stopId = stopId;
		predictionsProvider.startServerUpdates(stopId);
		// The flag is reset so the next query that becomes ready starts a subscription again.
		this.isStarted = false;
		if (uraClient == null) {
			uraClient = new UraAppClient(this.context);
			uraClient.setListener(uraListener);
		}
	}

	/**
	 * For each old location, scans the new buffer for the same vehicle id and reports the old
	 * location through removeEntry when none is found. Example: old ids {1,2,3} and new ids
	 * {2,3,4} give removeEntry for 1 only. Nothing is reported when no listener is set. The scan
	 * is O(old × new).
	 */
	private void removeOutdatedVehicleLocations() {
		if (listener != null) {
			List<UraVehicleLocationResponse> listToRemove = new ArrayList<UraVehicleLocationResponse>();
			for (UraVehicleLocationResponse old : vehicleLocations) {
				boolean exists = false;
				for (UraVehicleLocationResponse n : newVehicleLocations) {
					if (old.getVehicleId().equals(n.getVehicleId())) {
						exists = true;
						break;
					}
				}

				if (!exists) {
					listToRemove.add(old);
				}
			}

			for (UraVehicleLocationResponse vehicleLocation : listToRemove) {
				listener.removeEntry(vehicleLocation);
			}
		}
	}
	

	/**
	 * Stop fetching data from server.
	 */
	public void stopServerUpdates() {
		if (Log.V)
			Log.v(TAG, "stopServerUpdates()");

		// The client and the prediction updates are stopped only if a client was created, but all
		// four lists are cleared in every case.
		if (uraClient != null) {
			uraClient.stopQuery();
			predictionsProvider.stopServerUpdates();
		}
		vehicleLocations.clear();
		newVehicleLocations.clear();
		vehicleMessages.clear();
		newVehicleMessages.clear();
	}

	public UraVehicleLocationResponseProviderListener getListener() {
		return listener;
	}

	public void setListener(UraVehicleLocationResponseProviderListener listener) {
		this.listener = listener;
	}
}
