/*
 * Holds the journey search settings in fields (start, destination, time, arrival flag, sorting)
 * and builds a Ura3JourneyQuery from them on demand. Changes to start, destination, time or the
 * arrival flag are sent to the parent through onQuerySettingsChange; a sorting change goes through
 * onSortingModeChange. A search goes to queryListener.startQuery. While isSearching is set, the
 * search button stops the query instead, until the parent calls onFinishSearch. Suggestions and
 * text lookups both query the suggestion content provider: the lookup on its own thread, with the
 * answer posted back to the main thread.
 */
package de.quavatra.realtime.app.fragment;

import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.contentprovider.SearchSuggestionContentProvider;
import de.quavatra.realtime.app.ura.query.Ura3JourneyQuery;
import de.quavatra.realtime.app.ura.response.Ura3GsonResponseParser;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.data.MyLocation;
import de.quavatra.realtime.app.util.LocationTextUtils;
import de.quavatra.realtime.app.util.OnJourneyQueryStartedListener;

import java.util.Calendar;
import java.util.function.Consumer;

/**
 * The journey search panel: start and destination (suggested through the search suggestions, or
 * "my location"), the time as departure or arrival, the sorting of the results, and the search,
 * history and picks buttons. Its parent fragment listens to it and runs its queries.
 */
public class JourneySearchSettingsFragment extends Fragment {

    /**
     * The provider's query path; the typed text goes in as the selection argument, not into the
     * path.
     */
    private static final Uri SUGGESTIONS_URI =
            Uri.parse("content://" + SearchSuggestionContentProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);

    /**
     * Told when the user changes the search settings or presses one of the panel's buttons.
     */
    public interface OnSearchSettingsChangedListener {

        /** The search button: search with the current settings. */
        void onStartNewSearch();

        void onSortingModeChange(String newSortingMode);

        void onQuerySettingsChange(Ura3JourneyQuery query);

        /** The history button. */
        void onShowHistories();

        /** The picks button. */
        void onPicksButtonClick();

        /** A journey query is about to start. */
        void onReadyToTriggerJourneyQuery();
    }

    private OnSearchSettingsChangedListener listener;
    private OnJourneyQueryStartedListener queryListener;

    private AutoCompleteTextView startField;
    private AutoCompleteTextView destinationField;
    private Button timeButton;
    private ToggleButton arrivalToggle;
    private Button searchButton;
    private Button historyButton;

    private Location startLocation;
    private Location destinationLocation;
    /** 0 means now. */
    private long timeInUnixEpochMillis;
    private boolean isArrivalTime;
    private String sortingMode;
    /**
     * Set when a search starts and cleared only by onFinishSearch; while it is set, the search
     * button cancels.
     */
    private boolean isSearching;
    /**
     * Set when a search is asked for while the fragment is not resumed; onResume then runs it
     * once.
     */
    private boolean isQueryPending;
    /**
     * Stored so that a state set before the view exists is applied in onCreateView.
     */
    private boolean isHistoryButtonEnabled = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw if the parent fragment lacks either interface.
        listener = (OnSearchSettingsChangedListener) getParentFragment();
        queryListener = (OnJourneyQueryStartedListener) getParentFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_journey_settings, container, false);
        startField = root.findViewById(R.id.start_location);
        destinationField = root.findViewById(R.id.destination_location);
        setUpSuggestions(startField, true);
        setUpSuggestions(destinationField, false);
        root.findViewById(R.id.my_location_start).setOnClickListener(v -> setStartLocation(new MyLocation(), true));
        root.findViewById(R.id.my_location_destination).setOnClickListener(v -> setDestinationLocation(new MyLocation(), true));

        timeButton = root.findViewById(R.id.time_button);
        timeButton.setOnClickListener(v -> pickTime());
        arrivalToggle = root.findViewById(R.id.arrival_toggle);
        // Updates the flag and sends the new query at once. resetTimeSettings also lands here when
        // it unchecks a checked toggle, since the listener only fires on an actual change.
        arrivalToggle.setOnCheckedChangeListener((CompoundButton button, boolean isChecked) -> {
            isArrivalTime = isChecked;
            listener.onQuerySettingsChange(getJourneyQuery());
        });

        final String[] sortingModes = getResources().getStringArray(R.array.sorting_mode_values);
        sortingMode = sortingModes[0];
        Spinner sorting = root.findViewById(R.id.sorting_spinner);
        sorting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions index sortingModes, so the spinner's entries must follow the order of
                // sorting_mode_values. Reselecting the current mode, such as the initial position
                // 0, sends nothing.
                if (!sortingModes[position].equals(sortingMode)) {
                    sortingMode = sortingModes[position];
                    listener.onSortingModeChange(sortingMode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        searchButton = root.findViewById(R.id.search_button);
        // One button, two actions depending on isSearching: stop the running query, or ask the
        // parent for a new search.
        searchButton.setOnClickListener(v -> {
            if (isSearching) {
                queryListener.stopQuery();
            } else {
                listener.onStartNewSearch();
            }
        });
        historyButton = root.findViewById(R.id.history_button);
        historyButton.setOnClickListener(v -> listener.onShowHistories());
        // Applies a state that changeHistoryButtonState may have stored before the view existed.
        historyButton.setEnabled(isHistoryButtonEnabled);
        root.findViewById(R.id.picks_button).setOnClickListener(v -> listener.onPicksButtonClick());
        // The new button shows "now" or the stored time.
        showTime();
        return root;
    }

    /**
     * The field suggests what SearchSuggestionContentProvider finds for its text; a picked location
     * becomes the start or the destination.
     */
    private void setUpSuggestions(AutoCompleteTextView field, final boolean isStart) {
        final Context context = getContext();
        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_2, null,
                new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        // The adapter's filter calls this off the main thread for each typed text. A null text
        // gives a null cursor; otherwise the text is the single selection argument.
        adapter.setFilterQueryProvider(text -> text == null ? null
                : context.getContentResolver().query(SUGGESTIONS_URI, null, " ?", new String[]{text.toString()}, null));
        // The first text line of the chosen row is what the field shows after a pick.
        adapter.setCursorToStringConverter(cursor -> cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        field.setAdapter(adapter);
        field.setOnItemClickListener((parent, view, position, id) -> {
            Cursor cursor = adapter.getCursor();
            // If the cursor has no row at that position, nothing is picked.
            if (!cursor.moveToPosition(position)) {
                return;
            }
            // Common end of both paths: a null location shows a toast naming the field's text;
            // otherwise the location is set and the parent is notified.
            Consumer<Location> pick = location -> {
                if (location == null) {
                    Toast.makeText(context, context.getString(R.string.no_location_found, field.getText()), Toast.LENGTH_SHORT).show();
                } else if (isStart) {
                    setStartLocation(location, true);
                } else {
                    setDestinationLocation(location, true);
                }
            };
            // A row that carries location data is used at once; any other row is looked up by its
            // text on a background thread.
            Location location = getLocation(cursor);
            if (location != null) {
                pick.accept(location);
            } else {
                // a recent search: its text is looked up again
                lookUpLocation(context, cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)), pick);
            }
        });
        // an edited text no longer names the picked location
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                Location picked = isStart ? startLocation : destinationLocation;
                // Cleared only when the text differs from the description of the picked location.
                // setStartLocation writes exactly that text, so its own setText keeps the pick,
                // while typing one more letter after picking a stop clears it.
                if (picked != null && !text.toString().equals(describe(picked))) {
                    if (isStart) {
                        startLocation = null;
                    } else {
                        destinationLocation = null;
                    }
                }
            }
        });
    }

    /**
     * @return the location of the suggestion row at the cursor's position, null when it has none
     */
    private static Location getLocation(Cursor cursor) {
        int dataColumn = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA);
        // The intent data column holds a serialized location, parsed by Ura3GsonResponseParser. A
        // missing column or null value gives null, and a parsed entity that is not a Location
        // throws ClassCastException.
        return dataColumn >= 0 && cursor.getString(dataColumn) != null
                ? (Location) new Ura3GsonResponseParser().parseData(cursor.getString(dataColumn)) : null;
    }

    /**
     * Looks the text up once, off the main thread, as the search UI asks SearchSuggestionContentProvider,
     * and hands the location of the first suggestion that has one, or null, to the main thread.
     */
    public static void lookUpLocation(final Context context, final String text, final Consumer<Location> onFound) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Location found = null;
            // try-with-resources closes the cursor; a null cursor is allowed because the loop
            // checks it and nothing is closed.
            try (Cursor cursor = context.getContentResolver().query(SUGGESTIONS_URI, null, " ?", new String[]{text}, null)) {
                // Stops at the first row that carries a location; if no row has one, found stays
                // null.
                while (found == null && cursor != null && cursor.moveToNext()) {
                    found = getLocation(cursor);
                }
            }
            final Location location = found;
            // Copied into a final local so the posted lambda can capture it.
            mainHandler.post(() -> onFound.accept(location));
        }).start();
    }

    private void pickTime() {
        // Starts from now or from the set time. Only hour and minute change below, so a set time
        // keeps its date (now keeps today), and seconds and milliseconds stay as they were.
        final Calendar calendar = Calendar.getInstance();
        if (timeInUnixEpochMillis != 0) {
            calendar.setTimeInMillis(timeInUnixEpochMillis);
        }
        new TimePickerDialog(getContext(), (picker, hourOfDay, minute) -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            timeInUnixEpochMillis = calendar.getTimeInMillis();
            showTime();
            listener.onQuerySettingsChange(getJourneyQuery());
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(getContext())).show();
    }

    private void showTime() {
        // 0 shows the now text; any other value shows date and time in the device's format.
        timeButton.setText(timeInUnixEpochMillis == 0 ? getString(R.string.time_now)
                : DateUtils.formatDateTime(getContext(), timeInUnixEpochMillis, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before searching, so one pending request gives exactly one search.
        if (isQueryPending) {
            isQueryPending = false;
            onStartSearch();
        }
    }

    private String describe(Location location) {
        // MyLocation shows the my_location text instead of LocationTextUtils' description.
        return location instanceof MyLocation ? getString(R.string.my_location) : LocationTextUtils.getDescriptionText(location);
    }

    public void setStartLocation(Location location, boolean notify) {
        startLocation = location;
        // With filter false the suggestion list does not open. The TextWatcher still runs, finds
        // the text equal to describe(location), and keeps the new pick.
        startField.setText(describe(location), false);
        if (notify) {
            listener.onQuerySettingsChange(getJourneyQuery());
        }
    }

    public void setDestinationLocation(Location location, boolean notify) {
        destinationLocation = location;
        destinationField.setText(describe(location), false);
        if (notify) {
            listener.onQuerySettingsChange(getJourneyQuery());
        }
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public Location getDestinationLocation() {
        return destinationLocation;
    }

    /**
     * @return the device's last known position, null when there is none
     */
    public Location getCurrentPosition() {
        // Takes the most recent last-known fix over all enabled providers. No fix, or a
        // SecurityException when location permission is missing, gives null.
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                android.location.Location known = manager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best == null) {
            return null;
        }
        // Only latitude and longitude are copied into a MyLocation.
        MyLocation position = new MyLocation();
        position.setLatitude(best.getLatitude());
        position.setLongitude(best.getLongitude());
        return position;
    }

    /**
     * @return the query of the current settings; "my location" becomes the current position
     */
    public Ura3JourneyQuery getJourneyQuery() {
        Ura3JourneyQuery query = new Ura3JourneyQuery();
        // My location is resolved on each call, so every query carries the position at that
        // moment. Without a fix that end is null, and onStartSearch refuses the search.
        query.setStart(startLocation instanceof MyLocation ? getCurrentPosition() : startLocation);
        query.setDestination(destinationLocation instanceof MyLocation ? getCurrentPosition() : destinationLocation);
        query.setTimeInUnixEpochMillis(timeInUnixEpochMillis);
        query.setArrivalTime(isArrivalTime);
        return query;
    }

    public void resetTimeSettings() {
        timeInUnixEpochMillis = 0;
        showTime();
        // Unchecking fires the toggle's listener, which clears isArrivalTime and sends a new
        // query; a toggle that is already unchecked fires nothing.
        arrivalToggle.setChecked(false);
    }

    /**
     * Starts a search with the current settings, unless start or destination are missing.
     */
    public void onStartSearch() {
        Ura3JourneyQuery query = getJourneyQuery();
        // Checked after my location is resolved, so a missing position fix also stops the search
        // here.
        if (query.getStart() == null || query.getDestination() == null) {
            Toast.makeText(getContext(), R.string.start_and_destination_needed, Toast.LENGTH_SHORT).show();
            return;
        }
        isSearching = true;
        searchButton.setText(R.string.cancel);
        // The parent is told before queryListener starts the query.
        listener.onReadyToTriggerJourneyQuery();
        queryListener.startQuery(query);
    }

    public void onFinishSearch() {
        isSearching = false;
        searchButton.setText(R.string.search);
    }

    /**
     * Searches as soon as the panel is resumed.
     */
    public void triggerJourneyQueryAfterResume() {
        // If not resumed, e.g. while another screen covers it, the request waits for onResume, and
        // repeated requests there still give one search.
        if (isResumed()) {
            onStartSearch();
        } else {
            isQueryPending = true;
        }
    }

    /**
     * May come before the panel's view exists; the view takes the state when it is made.
     */
    public void changeHistoryButtonState(boolean isEnabled) {
        isHistoryButtonEnabled = isEnabled;
        if (historyButton != null) {
            historyButton.setEnabled(isEnabled);
        }
    }

    public int getHistoryButtonVisibility() {
        // Before the view exists, visible is reported.
        return historyButton != null ? historyButton.getVisibility() : View.VISIBLE;
    }

    /**
     * Closes the suggestion lists when the screen leaves.
     */
    public void onSwipeOut() {
        startField.dismissDropDown();
        destinationField.dismissDropDown();
    }

    public String onReportError() {
        // Missing locations appear as "-". The time is the button's displayed text, not the stored
        // milliseconds.
        return getString(R.string.settings_report, describeOrNone(startLocation), describeOrNone(destinationLocation),
                timeButton.getText(), isArrivalTime, sortingMode);
    }

    private String describeOrNone(Location location) {
        return location == null ? "-" : describe(location);
    }
}
