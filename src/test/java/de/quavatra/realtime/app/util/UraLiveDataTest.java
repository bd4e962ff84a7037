/*
 * Tests the URA 1.0 live-data classes against a TransitServer that setUp starts and tearDown stops
 * around each test: widget predictions and messages for a stop, vehicle data through the wrapper,
 * polling and streaming subscriptions, and the failure callbacks of UraAppClient. Each helper
 * starts an asynchronous fetch, lets its listener record what arrives in a list, flag or counter,
 * and blocks in waitFor until that record shows a callback has run. JUnit builds a new instance
 * for each test, so the prediction provider is shared only by the calls within one test.
 */
package de.quavatra.realtime.app.util;

import static de.quavatra.realtime.app.ServerTestSupport.idleFor;
import static de.quavatra.realtime.app.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.ServerTestSupport;
import de.quavatra.realtime.app.ura.query.UraQuery;
import de.quavatra.realtime.app.ura.response.UraFlexibleMessageResponse;
import de.quavatra.realtime.app.ura.response.UraPredictionResponse;
import de.quavatra.realtime.app.ura.response.UraResponse;
import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;
import de.quavatra.realtime.app.ura.response.UraVehicleMessageResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import standin.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class UraLiveDataTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final UraWidgetPredictionResponseProvider predictionProvider = new UraWidgetPredictionResponseProvider(context);
    private TransitServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static UraStopInformationResponse stop(String id) {
        UraStopInformationResponse stop = new UraStopInformationResponse();
        stop.setStopId(id);
        return stop;
    }

    /**
     * Sets the filter and a fresh listener on the shared provider, replacing the previous ones,
     * then fetches and waits for the finished callback; the failure callbacks record nothing, so a
     * failed fetch leaves done false and the wait decides the outcome.
     */
    private List<UraPredictionResponse> widgetPredictions(String stopId, de.quavatra.realtime.app.model.Predicate<UraPredictionResponse> filter) throws Exception {
        List<UraPredictionResponse> result = new ArrayList<>();
        // A one-element array, because the anonymous listener may capture only effectively final
        // locals yet must flip the flag.
        boolean[] done = {false};
        predictionProvider.setFilter(filter, stopId);
        predictionProvider.setListener(new UraWidgetPredictionResponseProvider.PredictionsProviderListener() {
            public void didFinishProcessingUraQuery(UraStopInformationResponse stopPoint, ArrayList<UraPredictionResponse> predictions) {
                result.addAll(predictions);
                done[0] = true;
            }

            public void didFailWithNoResponse() {
            }

            public void didFailWithNoInternetConnection() {
            }
        });
        predictionProvider.startFetchingData(stop(stopId));
        waitFor(() -> done[0]);
        return result;
    }

    @Test
    public void widgetPredictionsAreSortedCutAndFiltered() throws Exception {
        // Before any preference is written, three departures come back; the same stop returns five
        // once the maximum is raised below, so three is the cut under the default setting.
        List<UraPredictionResponse> predictions = widgetPredictions("1001", UraPredictionsResponseProvider.TRIVIAL_POSITIVE_FILTER);
        assertEquals(3, predictions.size());
        for (int i = 0; i < predictions.size(); i++) {
            assertEquals("5", predictions.get(i).getLineName());
            assertEquals("Central Station", predictions.get(i).getStopPointName());
            assertTrue(predictions.get(i).isValid());
            // Checks the order pairwise, each estimated time being no earlier than the previous
            // one; i == 0 short-circuits so the first element is never compared with index -1.
            assertTrue(i == 0 || predictions.get(i - 1).getEstimatedTime() <= predictions.get(i).getEstimatedTime());
        }
        // commit writes synchronously, so the next fetch already reads the maximum of five.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.pref_max_number_of_departures_key_widget), 5).commit();
        assertEquals(5, widgetPredictions("1001", UraPredictionsResponseProvider.TRIVIAL_POSITIVE_FILTER).size());
        // the provider is reused, and a stop without departures gets none of the last stop's
        assertEquals(0, widgetPredictions("6001", UraPredictionsResponseProvider.TRIVIAL_POSITIVE_FILTER).size());
        assertEquals(0, widgetPredictions("1001", prediction -> !prediction.getLineName().equals("5")).size());
    }

    @Test
    public void widgetMessagesAreOnlyThoseActiveNow() throws Exception {
        List<String> texts = new ArrayList<>();
        UraWidgetMessageResponseProvider provider = new UraWidgetMessageResponseProvider(context);
        // The listener appends a done marker after the messages of each callback, so the wait
        // knows a callback ran and the list keeps the messages and the marker in order.
        provider.setListener((stop, messages) -> {
            for (UraFlexibleMessageResponse message : messages) {
                texts.add(stop.getStopId() + ": " + message.getMessageText());
            }
            texts.add("done");
        });
        provider.startFetchingData(stop("1001"));
        waitFor(() -> texts.contains("done"));
        assertEquals(List.of("1001: Lift to platform A out of order", "done"), texts);
        texts.clear();
        provider.startFetchingData(stop("6001"));
        waitFor(() -> texts.contains("done"));
        // A stop with no active message still gets a callback, with an empty list.
        assertEquals(List.of("done"), texts);
    }

    @Test
    public void vehiclesServingTheStopArriveThroughTheWrapper() throws Exception {
        Set<String> vehicles = new TreeSet<>();
        boolean[] received = {false};
        UraVehicleResponseProviderWrapper wrapper = new UraVehicleResponseProviderWrapper(context, "1001");
        wrapper.setListener(new UraVehicleResponseProviderWrapper.UraVehicleResponseProviderWrapperListener() {
            public void onReceivedVehiclesData(List<UraVehicleMessageResponse> messages) {
                for (UraVehicleMessageResponse message : messages) {
                    // The server's trip ids are the line id, a dash and a trip number, so the
                    // first two characters keep only "5-"; the set also merges a vehicle reported
                    // twice, which keeps the expected set fixed.
                    vehicles.add(message.getVehicleId() + " " + message.getTripId().substring(0, 2));
                }
                received[0] = true;
            }

            public void onFailedReceivingVehiclesData() {
            }
        });
        wrapper.startGettingData();
        waitFor(() -> received[0]);
        wrapper.stopGettingData();
        assertEquals(Set.of("V51 5-", "V52 5-", "V53 5-"), vehicles);
    }

    /**
     * Names each failure or empty answer in calls and counts finished batches; real responses are
     * ignored, so a successful run leaves calls empty.
     */
    private static class Recorder implements UraAppClientListener {
        final List<String> calls = new ArrayList<>();
        int batches;

        public void onReceiveUraResponse(UraResponse uraResponse) {
        }

        public void onReceiveEmptyUraResponse() {
            calls.add("empty");
        }

        public void onFinishProcessingUraQuery() {
            batches++;
        }

        public void onFailWithoutUraServer() {
            calls.add("no server");
        }

        public void onFailWithoutInternetConnection() {
            calls.add("no internet");
        }

        public void onFailGettingResponse() {
            calls.add("bad response");
        }

        public void onFailWithUnknownException(Exception exception) {
            calls.add("unknown");
        }
    }

    /**
     * Waits for two finished batches to prove the subscription repeats, stops it, idles, and
     * asserts the count did not grow, so no batch is delivered after stopQuery.
     */
    private Recorder subscribe(boolean stream) throws Exception {
        Recorder recorder = new Recorder();
        UraAppClient client = new UraAppClient(context);
        client.setListener(recorder);
        UraQuery query = new UraQuery();
        query.setReturnList(List.of("stopid", "linename", "estimatedtime"));
        query.setStopId(List.of("1001"));
        query.setStream(stream);
        // The query is never started by hand: setQuery is given startSubscribingToQuery, and the
        // wait below relies on it being run.
        client.setQuery(query, client::startSubscribingToQuery);
        waitFor(() -> recorder.batches >= 2);
        client.stopQuery();
        int batches = recorder.batches;
        // 1.5 s is longer than the 1 s polling interval the test sets, so a subscription still
        // running would have finished another batch.
        idleFor(1500);
        assertEquals(batches, recorder.batches);
        return recorder;
    }

    @Test
    public void pollingAndStreamingSubscriptionsKeepDeliveringUntilStopped() throws Exception {
        // A 1 s interval keeps the wait for two batches short; the finally block puts back 15 s
        // even when an assertion fails, so later tests do not inherit the short interval.
        ServerTestSupport.setPollingIntervalInS(1);
        try {
            assertEquals(List.of(), subscribe(false).calls);
            assertEquals(List.of(), subscribe(true).calls);
        } finally {
            ServerTestSupport.setPollingIntervalInS(15);
        }
    }

    private List<String> oneTimeQuery(List<String> returnList) throws Exception {
        Recorder recorder = new Recorder();
        UraAppClient client = new UraAppClient(context);
        client.setListener(recorder);
        UraQuery query = new UraQuery();
        query.setReturnList(returnList);
        query.setStopId(List.of("1001"));
        client.setQuery(query, client::startOneTimeQuery);
        // Ends on the first failure or empty call, or on a finished batch, so a successful query
        // returns an empty list.
        waitFor(() -> !recorder.calls.isEmpty() || recorder.batches > 0);
        return recorder.calls;
    }

    @Test
    public void eachFailureReachesItsCallback() throws Exception {
        // The server answers 400 to an unknown ReturnList field, which the client reports as a bad
        // response; vehicleid alone selects no row type in the server's batch, so the answer holds
        // only the version line and counts as empty.
        assertEquals(List.of("bad response"), oneTimeQuery(List.of("nosuchfield")));
        assertEquals(List.of("empty"), oneTimeQuery(List.of("vehicleid")));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Robolectric's ConnectivityManager reporting no active network, the same valid query
        // must end in the no-internet callback.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(List.of("no internet"), oneTimeQuery(List.of("stopid")));
    }

    @Test
    public void aServerThatIsDownIsReported() throws Exception {
        // Stops the server from setUp so that nothing is listening; a new one is started
        // afterwards so tearDown has a running server to stop.
        server.stop();
        assertEquals(List.of("no server"), oneTimeQuery(List.of("stopid")));
        server = ServerTestSupport.startServer();
    }
}
