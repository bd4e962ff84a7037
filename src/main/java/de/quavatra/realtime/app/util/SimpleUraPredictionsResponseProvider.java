/*
 * Listens to a UraAppClient and, for each vehicle, keeps the prediction with the earliest
 * estimated time that is still in the future. Responses from one query pass go into private
 * staging collections. When the pass finishes, they are copied into the public ones and the
 * listener is told. setListener must come before startServerUpdates, which asks the listener for
 * the query to run. stopServerUpdates relies on the client that startServerUpdates creates.
 */
package de.quavatra.realtime.app.util;

import android.content.Context;

import de.quavatra.realtime.app.ura.response.UraPredictionResponse;
import de.quavatra.realtime.app.ura.response.UraResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple provider that keeps the next upcoming prediction per vehicle.
 */
public class SimpleUraPredictionsResponseProvider {


    private static final String TAG = SimpleUraPredictionsResponseProvider.class.getSimpleName();


    /**
     * Published results, replaced as a whole after each finished query pass: vehicle ids in
     * first-seen order, plus each id's chosen prediction.
     */
    public List<String> vehicleIds = new ArrayList<>();
    /**
     * Staging collections, filled during a query pass and emptied after publishing. Both are
     * always updated together, so an id in the list always has an entry in the map.
     */
    private final List<String> newVehicleIds = new ArrayList<>();
    public HashMap<String,UraPredictionResponse> vehicleIdToPredictionMapping = new HashMap<>();
    private final HashMap<String,UraPredictionResponse> newVehicleIdToPredictionMapping = new HashMap<>();

    private final Context context;
    private UraPredictionsResponseProviderListener listener;
    private final UraAppClientListener uraListener = new UraAppClientListener() {
        @Override
        public void onReceiveUraResponse(UraResponse uraResponse) {
            // Only PREDICTION responses are kept; other response types are dropped.
            if (uraResponse.getResponseType() == UraResponse.PREDICTION) {
                addPrediction((UraPredictionResponse) uraResponse);
            }
        }

        @Override
        public void onReceiveEmptyUraResponse() {
            // Empty responses are not interesting
        }

        @Override
        public void onFinishProcessingUraQuery() {
            if (Log.D) Log.d(TAG, "onFinishProcessingUraQuery()");
            // New collections are built because the staging ones are cleared just below;
            // publishing them directly would leave the public data empty.
            vehicleIds = new ArrayList<>(newVehicleIds);
            vehicleIdToPredictionMapping = new HashMap<>(newVehicleIdToPredictionMapping);
            if (SimpleUraPredictionsResponseProvider.this.listener != null) {
                // The listener is called before the staging collections are cleared, while the
                // public fields already hold the new data.
                SimpleUraPredictionsResponseProvider.this.listener.onUpdateData();
            }
            newVehicleIds.clear();
            newVehicleIdToPredictionMapping.clear();
        }

        @Override
        public void onFailWithoutUraServer() {
            // Failures are passed straight on to the provider's listener.
            SimpleUraPredictionsResponseProvider.this.listener.onFailWithoutUraServer();
        }

        @Override
        public void onFailWithoutInternetConnection() {
            SimpleUraPredictionsResponseProvider.this.listener.onFailWithoutInternetConnection();
        }

        @Override
        public void onFailGettingResponse() {
            SimpleUraPredictionsResponseProvider.this.listener.onFailGettingResponse();
        }

        @Override
        public void onFailWithUnknownException(Exception e) {
            SimpleUraPredictionsResponseProvider.this.listener.onFailWithUnknownException(e);
        }
    };

    private UraAppClient uraClient = null;

    public SimpleUraPredictionsResponseProvider(Context context) {
        if (Log.D) Log.d(TAG, "new SimpleUraPredictionsResponseProvider");
        this.context = context;
    }


    private void addPrediction(UraPredictionResponse uraPredictionResponse) {
        long currentSystemTime = System.currentTimeMillis();
        // Skips predictions already in the past and those whose vehicle id is null or the text
        // "null".
        if (uraPredictionResponse.getEstimatedTime() > currentSystemTime && uraPredictionResponse.getVehicleId()!=null && !uraPredictionResponse.getVehicleId().equals("null")) {
            if (newVehicleIds.contains(uraPredictionResponse.getVehicleId())) {
                // For a vehicle already seen, the earlier time wins. For example, if "12" arrives
                // at now+5min and then at now+3min, the now+3min prediction replaces it.
                if (uraPredictionResponse.getEstimatedTime() < newVehicleIdToPredictionMapping.get(uraPredictionResponse.getVehicleId()).getEstimatedTime()) {
                    newVehicleIdToPredictionMapping.put(uraPredictionResponse.getVehicleId(), uraPredictionResponse);
                }
            } else {
                // A first sighting adds the id to the list, so list order follows arrival order.
                newVehicleIds.add(uraPredictionResponse.getVehicleId());
                newVehicleIdToPredictionMapping.put(uraPredictionResponse.getVehicleId(), uraPredictionResponse);
            }
        }
    }


    /**
     * Starts querying the server and subscribing the query the listeners are subscribed to.
     */
    public void startServerUpdates(String stopId) {
        if (Log.V) Log.v(TAG, "startServerUpdates()");
        // The client is created once and reused. Later calls only set a new query on it.
        if (uraClient == null) {
            uraClient = new UraAppClient(context);
            uraClient.setListener(uraListener);
        }
        // The query comes from the listener. Subscribing starts only once the client reports it is
        // ready.
        uraClient.setQuery(listener.willPerformQuery(), new UraAppClient.OnQueryListener() {
            @Override
            public void onReadyToStartQuery() {
                uraClient.startSubscribingToQuery();
            }
        });

    }

    /**
     * Stops querying the server.
     */
    public void stopServerUpdates() {
        uraClient.stopQuery();
        // Only the published data is cleared here; the staging collections are left as they are.
        vehicleIdToPredictionMapping.clear();
        vehicleIds.clear();
    }

    public UraPredictionsResponseProviderListener getListener() {
        return listener;
    }

    public void setListener(UraPredictionsResponseProviderListener listener) {
        this.listener = listener;
    }
}
