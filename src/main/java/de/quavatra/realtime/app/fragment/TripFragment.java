/*
 * Shows the stops of one trip in order of visit number with their estimated times, fetched once
 * each time the fragment starts. newInstance packs the trip's data into the arguments, and
 * onCreateView, onStart and onReportError read it back. onStart builds a UraAppClient and a query
 * for the trip. Each prediction the client reports is collected in newVisits, and when processing
 * finishes the batch is sorted and swapped into visits, the list the adapter shows. The failure
 * callbacks only show a message and keep any stops already listed, and onStop stops the query.
 */
package de.quavatra.realtime.app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.activity.BaseActivity;
import de.quavatra.realtime.app.ura.query.UraQuery;
import de.quavatra.realtime.app.ura.response.UraPredictionResponse;
import de.quavatra.realtime.app.ura.response.UraResponse;
import de.quavatra.realtime.app.util.TimeConversionUtils;
import de.quavatra.realtime.app.util.UraAppClient;
import de.quavatra.realtime.app.util.UraAppClientListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the stops of one trip with their times, asked from the URA server by the trip's id; the
 * highlighted visit stands out, and a low-floor vehicle is shown where that is known.
 */
public class TripFragment extends Fragment implements UraAppClientListener {

    /**
     * Argument keys that newInstance writes and the lifecycle methods read, so renaming one here
     * changes both sides together.
     */
    private static final String TRIP_ID_KEY = "tripId";
    private static final String LINE_NAME_KEY = "lineName";
    private static final String STOP_POINT_TYPE_KEY = "stopPointType";
    private static final String DESTINATION_TEXT_KEY = "destinationText";
    private static final String HIGHLIGHTED_STOP_ID_KEY = "highlightedStopId";
    private static final String HIGHLIGHTED_VISIT_NUMBER_KEY = "highlightedVisitNumber";
    private static final String LOW_FLOOR_KEY = "isLowFloorVehicle";

    /**
     * Collects the prediction responses of the running query; it is kept apart from visits so the
     * shown list stays unchanged until onFinishProcessingUraQuery swaps the whole batch in.
     */
    private final List<UraPredictionResponse> newVisits = new ArrayList<>();
    /**
     * The adapter reads this same list object, so it is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private final List<UraPredictionResponse> visits = new ArrayList<>();
    /**
     * A new client is created in each onStart and stopped in onStop.
     */
    private UraAppClient client;
    private ArrayAdapter<UraPredictionResponse> adapter;
    private TextView message;

    public static TripFragment newInstance(String tripId, String lineName, String stopPointType, String destinationText,
                                           String highlightedStopId, int highlightedVisitNumber, Boolean isLowFloorVehicle) {
        // Sized for the seven possible entries; the low floor entry is added only when it is
        // known.
        Bundle arguments = new Bundle(7);
        arguments.putString(TRIP_ID_KEY, tripId);
        arguments.putString(LINE_NAME_KEY, lineName);
        arguments.putString(STOP_POINT_TYPE_KEY, stopPointType);
        arguments.putString(DESTINATION_TEXT_KEY, destinationText);
        arguments.putString(HIGHLIGHTED_STOP_ID_KEY, highlightedStopId);
        arguments.putInt(HIGHLIGHTED_VISIT_NUMBER_KEY, highlightedVisitNumber);
        // A null flag leaves the key out, which onCreateView takes as unknown and hides the label;
        // storing false would instead show the no-low-floor text.
        if (isLowFloorVehicle != null) {
            arguments.putBoolean(LOW_FLOOR_KEY, isLowFloorVehicle);
        }
        TripFragment fragment = new TripFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_trip, container, false);
        final Bundle arguments = getArguments();
        ((TextView) root.findViewById(R.id.trip_destination)).setText(getString(R.string.towards_format, arguments.getString(DESTINATION_TEXT_KEY)));
        TextView lowFloor = root.findViewById(R.id.trip_low_floor);
        // Visibility depends only on whether the key exists; getBoolean below falls back to false
        // when the key is absent, but the view is gone in that case.
        lowFloor.setVisibility(arguments.containsKey(LOW_FLOOR_KEY) ? View.VISIBLE : View.GONE);
        lowFloor.setText(arguments.getBoolean(LOW_FLOOR_KEY) ? R.string.low_floor_vehicle : R.string.no_low_floor_vehicle);
        message = root.findViewById(R.id.trip_message);
        // Read once and captured by the adapter. Rows are matched by visit number, not stop id, so
        // on a trip that passes the same stop twice only the requested visit is highlighted.
        final int highlighted = arguments.getInt(HIGHLIGHTED_VISIT_NUMBER_KEY);
        adapter = new ArrayAdapter<UraPredictionResponse>(inflater.getContext(), R.layout.list_item_trip_stop, visits) {
            @NonNull
            @Override
            public View getView(int position, View view, @NonNull ViewGroup parent) {
                // ArrayAdapter inflates or reuses a TextView from list_item_trip_stop; every row
                // sets both typeface and activated state because a recycled view keeps them from
                // its previous item.
                TextView row = (TextView) super.getView(position, view, parent);
                UraPredictionResponse visit = getItem(position);
                row.setText(getString(R.string.trip_stop_format,
                        TimeConversionUtils.convertTimeInMillisToString(getContext(), visit.getEstimatedTime()), visit.getStopPointName()));
                boolean isHighlighted = visit.getVisitNumber() == highlighted;
                row.setTypeface(null, isHighlighted ? Typeface.BOLD : Typeface.NORMAL);
                row.setActivated(isHighlighted);
                return row;
            }
        };
        ((ListView) root.findViewById(R.id.trip_stop_list)).setAdapter(adapter);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        client = new UraAppClient(getContext().getApplicationContext());
        client.setListener(this);
        UraQuery query = new UraQuery();
        // Fields each returned prediction carries; the rows and the sort read estimatedtime,
        // stoppointname and visitnumber.
        query.setReturnList(Arrays.asList("stoppointname", "stopid", "visitnumber", "linename", "tripid", "estimatedtime"));
        query.setTripId(Collections.singletonList(getArguments().getString(TRIP_ID_KEY)));
        // startOneTimeQuery is handed to setQuery as its callback.
        client.setQuery(query, client::startOneTimeQuery);
    }

    @Override
    public void onStop() {
        // client is always set here, because onStart runs before onStop.
        client.stopQuery();
        super.onStop();
    }

    @Override
    public void onReceiveUraResponse(UraResponse uraResponse) {
        // Only prediction responses are kept; every other response type is dropped.
        if (uraResponse.getResponseType() == UraResponse.PREDICTION) {
            newVisits.add((UraPredictionResponse) uraResponse);
        }
    }

    @Override
    public void onFinishProcessingUraQuery() {
        // Sorts by visit number, so visits arriving as 3, 1, 2 become 1, 2, 3, then replaces the
        // shown list with the batch and empties the buffer for the next query.
        Collections.sort(newVisits, Comparator.comparingInt(UraPredictionResponse::getVisitNumber));
        visits.clear();
        visits.addAll(newVisits);
        newVisits.clear();
        adapter.notifyDataSetChanged();
        // The message shows only for an empty result; its text is reset each time, replacing
        // earlier error text such as the no-network message.
        message.setVisibility(visits.isEmpty() ? View.VISIBLE : View.GONE);
        message.setText(R.string.no_ura_data_available_message);
    }

    @Override
    public void onReceiveEmptyUraResponse() {
        // This and the other failure callbacks leave visits as they are and only show a message.
        showMessage(R.string.no_ura_data_available_message);
    }

    @Override
    public void onFailWithoutUraServer() {
        showMessage(R.string.no_ura_data_available_message);
    }

    @Override
    public void onFailWithoutInternetConnection() {
        showMessage(R.string.no_network_available_message);
    }

    @Override
    public void onFailGettingResponse() {
        showMessage(R.string.no_ura_data_available_message);
    }

    @Override
    public void onFailWithUnknownException(Exception exception) {
        showMessage(R.string.no_ura_data_available_message);
    }

    /**
     * Shared by all failure callbacks; it sets the text first, then makes the message visible.
     */
    private void showMessage(int text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the trip's line, destination and ids.
     */
    public void onReportError() {
        // The trip_report arguments in order: line, destination, trip id, highlighted stop id,
        // highlighted visit number and the number of stops now listed. The host activity must be a
        // BaseActivity, or the cast fails.
        Bundle arguments = getArguments();
        ((BaseActivity) getActivity()).sendErrorReport(getString(R.string.trip_report, arguments.getString(LINE_NAME_KEY),
                arguments.getString(DESTINATION_TEXT_KEY), arguments.getString(TRIP_ID_KEY),
                arguments.getString(HIGHLIGHTED_STOP_ID_KEY), arguments.getInt(HIGHLIGHTED_VISIT_NUMBER_KEY), visits.size()));
    }
}
