package de.quavatra.realtime.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.model.StopPointFilterSetting;
import de.quavatra.realtime.app.model.WidgetRow;
import de.quavatra.realtime.app.model.bookmarks.BookmarksManager;
import de.quavatra.realtime.app.ura.query.UraQuery;
import de.quavatra.realtime.app.ura.response.UraFlexibleMessageResponse;
import de.quavatra.realtime.app.ura.response.UraPredictionResponse;
import de.quavatra.realtime.app.ura.response.UraResponse;
import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;
import de.quavatra.realtime.app.ura.response.UraVehicleMessageResponse;
import de.quavatra.realtime.app.util.UraAppClient;
import de.quavatra.realtime.app.util.UraAppClientListener;
import de.quavatra.realtime.app.util.UraVehicleResponseProviderWrapper;
import de.quavatra.realtime.app.util.WidgetHelper;
import de.quavatra.realtime.app.util.configuration.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Shows a stop point: its name, towards and indicator, its departures while it is shown, its
 * current messages and those of the vehicles serving it. A tap on a departure opens its trip. Its
 * menu adds it to the bookmarks or removes it from them, and sets a bookmarked stop's line filters.
 */
public class StopPointActivity extends BaseActivity implements UraAppClientListener,
        UraVehicleResponseProviderWrapper.UraVehicleResponseProviderWrapperListener {

    private static final String TAG = StopPointActivity.class.getName();
    private static final String STOP_POINT_ID_KEY = TAG + ".STOP_POINT_ID";
    private static final String STOP_POINT_NAME_KEY = TAG + ".STOP_POINT_NAME";
    private static final String STOP_POINT_TYPE_KEY = TAG + ".STOP_POINT_TYPE";
    private static final String TOWARDS_KEY = TAG + ".TOWARDS";
    private static final String STOP_POINT_INDICATOR_KEY = TAG + ".STOP_POINT_INDICATOR";

    private final UraStopInformationResponse stopPoint = new UraStopInformationResponse();

    private final ArrayList<UraPredictionResponse> departures = new ArrayList<UraPredictionResponse>();
    private final ArrayList<UraPredictionResponse> newDepartures = new ArrayList<UraPredictionResponse>();
    private final ArrayList<String> newMessages = new ArrayList<String>();
    private ArrayAdapter<String> departuresAdapter;
    private TextView emptyView;
    private TextView messagesView;
    private TextView vehicleMessagesView;
    private UraAppClient client;
    private UraVehicleResponseProviderWrapper vehicles;

    public Bundle newIntentExtras(String stopPointId, String stopPointName, String stopPointType, String towards,
                                  String stopPointIndicator) {
        Bundle extras = new Bundle(5);
        extras.putString(STOP_POINT_ID_KEY, stopPointId);
        extras.putString(STOP_POINT_NAME_KEY, stopPointName);
        extras.putString(STOP_POINT_TYPE_KEY, stopPointType);
        extras.putString(TOWARDS_KEY, towards);
        extras.putString(STOP_POINT_INDICATOR_KEY, stopPointIndicator);
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isErrorReportingAvailable = true;
        setContentView(R.layout.activity_stop_point);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_shadow));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        stopPoint.setStopId(extras.getString(STOP_POINT_ID_KEY));
        stopPoint.setStopPointName(extras.getString(STOP_POINT_NAME_KEY));
        stopPoint.setStopPointType(extras.getString(STOP_POINT_TYPE_KEY));
        stopPoint.setTowards(extras.getString(TOWARDS_KEY));
        stopPoint.setStopPointIndicator(extras.getString(STOP_POINT_INDICATOR_KEY));

        setTitle(stopPoint.getStopPointName());
        ((TextView) findViewById(R.id.stop_point_name)).setText(stopPoint.getStopPointName());
        ((TextView) findViewById(R.id.stop_point_towards)).setText(getString(R.string.towards_format, stopPoint.getTowards()));
        ((TextView) findViewById(R.id.stop_point_indicator)).setText(getString(R.string.indicator_format, stopPoint.getStopPointIndicator()));

        messagesView = (TextView) findViewById(R.id.stop_point_messages);
        vehicleMessagesView = (TextView) findViewById(R.id.stop_point_vehicle_messages);
        emptyView = (TextView) findViewById(R.id.stop_point_departures_empty);
        ListView departuresView = (ListView) findViewById(R.id.stop_point_departures);
        departuresAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        departuresView.setAdapter(departuresAdapter);
        departuresView.setEmptyView(emptyView);
        departuresView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UraPredictionResponse departure = departures.get(position);
                startActivity(new Intent(StopPointActivity.this, TripActivity.class).putExtras(TripActivity.newIntentExtras(
                        departure.getTripId(), departure.getLineName(), departure.getStopPointType(),
                        departure.getDestinationText(), departure.getVisitNumber(), stopPoint.getStopId(), null)));
            }
        });

        client = new UraAppClient(this);
        client.setListener(this);
        vehicles = new UraVehicleResponseProviderWrapper(this, stopPoint.getStopId());
        vehicles.setListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UraQuery query = new UraQuery();
        query.setStream(!Configuration.getConfiguration().getServer().getPolling().isEnabled());
        query.setReturnList(new ArrayList<String>(Arrays.asList("stopid", "stoppointtype", "visitnumber", "linename",
                "destinationtext", "vehicleid", "tripid", "estimatedtime", "expiretime", "messagetext", "starttime")));
        query.setStopId(new ArrayList<String>(Collections.singletonList(stopPoint.getStopId())));
        client.setQuery(query, new UraAppClient.OnQueryListener() {
            @Override
            public void onReadyToStartQuery() {
                client.startSubscribingToQuery();
            }
        });
        vehicles.startGettingData();
    }

    @Override
    protected void onStop() {
        client.stopQuery();
        vehicles.stopGettingData();
        super.onStop();
    }

    @Override
    public void onReceiveUraResponse(UraResponse response) {
        long now = System.currentTimeMillis();
        if (response.getResponseType() == UraResponse.PREDICTION && ((UraPredictionResponse) response).isValid()) {
            newDepartures.add((UraPredictionResponse) response);
        } else if (response.getResponseType() == UraResponse.FLEXIBLE_MESSAGE) {
            UraFlexibleMessageResponse message = (UraFlexibleMessageResponse) response;
            if (message.getStartTime() <= now && message.getExpireTime() >= now) {
                newMessages.add(message.getMessageText());
            }
        }
    }

    @Override
    public void onReceiveEmptyUraResponse() {
        onFinishProcessingUraQuery();
    }

    /**
     * Shows the departures and messages of the batch, the earliest departure first.
     */
    @Override
    public void onFinishProcessingUraQuery() {
        Collections.sort(newDepartures, new Comparator<UraPredictionResponse>() {
            @Override
            public int compare(UraPredictionResponse lhs, UraPredictionResponse rhs) {
                return Long.valueOf(lhs.getEstimatedTime()).compareTo(rhs.getEstimatedTime());
            }
        });
        departures.clear();
        departures.addAll(newDepartures);
        departuresAdapter.clear();
        for (UraPredictionResponse departure : departures) {
            WidgetRow row = WidgetHelper.createPredictionRow(this, departure);
            departuresAdapter.add(getString(R.string.departure_format, row.getIconText(), row.getPrimaryInfo(), row.getSecondaryInfo()));
        }
        emptyView.setText(getString(R.string.no_departures_in_preview_window_short,
                String.valueOf(Configuration.getConfiguration().getAppearance().getPreviewWindowInMin())));
        messagesView.setText(TextUtils.join("\n\n", newMessages));
        newDepartures.clear();
        newMessages.clear();
    }

    @Override
    public void onFailWithoutUraServer() {
        showFailure(R.string.no_ura_data_available_message);
    }

    @Override
    public void onFailWithoutInternetConnection() {
        showFailure(R.string.no_network_available_message);
    }

    @Override
    public void onFailGettingResponse() {
        showFailure(R.string.no_ura_data_available_message);
    }

    @Override
    public void onFailWithUnknownException(Exception exception) {
        showFailure(R.string.no_ura_data_available_message);
    }

    private void showFailure(int textId) {
        departures.clear();
        departuresAdapter.clear();
        emptyView.setText(textId);
    }

    @Override
    public void onReceivedVehiclesData(List<UraVehicleMessageResponse> messages) {
        ArrayList<String> texts = new ArrayList<String>();
        for (UraVehicleMessageResponse message : messages) {
            texts.add(message.getMessageText());
        }
        vehicleMessagesView.setText(TextUtils.join("\n\n", texts));
    }

    @Override
    public void onFailedReceivingVehiclesData() {
        vehicleMessagesView.setText(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isBookmarked = BookmarksManager.getManager().isBookmarked(stopPoint.getStopId());
        menu.add(Menu.NONE, R.id.menu_bookmark, Menu.NONE, isBookmarked ? R.string.bookmark_remove : R.string.bookmark_add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (isBookmarked) {
            menu.add(Menu.NONE, R.id.menu_line_filters, Menu.NONE, R.string.line_filters);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bookmark) {
            BookmarksManager manager = BookmarksManager.getManager();
            if (manager.isBookmarked(stopPoint.getStopId())) {
                manager.removeStopPoint(stopPoint.getStopId());
            } else {
                manager.addStopPoint(stopPoint);
            }
            invalidateOptionsMenu();
            return true;
        }
        if (item.getItemId() == R.id.menu_line_filters) {
            showLineFilters();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers the line and destination pairs of the listed departures and of the stop's filters,
     * checked meaning shown; OK saves them as the stop's filters and refreshes the widget.
     */
    private void showLineFilters() {
        final BookmarksManager manager = BookmarksManager.getManager();
        HashSet<StopPointFilterSetting> filters = manager.getFiltersForStopPoint(stopPoint.getStopId());
        if (filters == null) {
            filters = new HashSet<StopPointFilterSetting>();
        }
        final ArrayList<StopPointFilterSetting> settings = new ArrayList<StopPointFilterSetting>();
        for (UraPredictionResponse departure : departures) {
            StopPointFilterSetting hidden = new StopPointFilterSetting(departure.getLineName(), departure.getDestinationText(), false);
            StopPointFilterSetting setting = filters.contains(hidden) ? hidden
                    : new StopPointFilterSetting(departure.getLineName(), departure.getDestinationText(), true);
            if (!settings.contains(setting)) {
                settings.add(setting);
            }
        }
        for (StopPointFilterSetting filter : filters) {
            if (!settings.contains(filter)) {
                settings.add(filter);
            }
        }
        String[] labels = new String[settings.size()];
        final boolean[] shown = new boolean[settings.size()];
        for (int i = 0; i < settings.size(); i++) {
            labels[i] = getString(R.string.share_subject, settings.get(i).getLineName(), settings.get(i).getDestinationText());
            shown[i] = settings.get(i).isOn();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.line_filters)
                .setMultiChoiceItems(labels, shown, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        shown[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashSet<StopPointFilterSetting> newFilters = new HashSet<StopPointFilterSetting>();
                        for (int i = 0; i < settings.size(); i++) {
                            newFilters.add(new StopPointFilterSetting(settings.get(i).getLineName(),
                                    settings.get(i).getDestinationText(), shown[i]));
                        }
                        manager.setFiltersForStopPoint(stopPoint.getStopId(), newFilters);
                        WidgetHelper.immediateRefresh(StopPointActivity.this);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onReportError() {
        sendErrorReport(getString(R.string.stop_point_report, stopPoint.getStopPointName(), stopPoint.getStopId(),
                stopPoint.getTowards(), stopPoint.getStopPointIndicator()));
    }
}
