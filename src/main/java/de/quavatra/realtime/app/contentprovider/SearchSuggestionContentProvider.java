package de.quavatra.realtime.app.contentprovider;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.drawable.LocationIconFactory;
import de.quavatra.realtime.app.ura.response.adapter.LocationAdapter;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.data.LocationResults;
import de.quavatra.realtime.app.ura.response.data.UraResponseEntity;
import de.quavatra.realtime.app.util.AddressUtils;
import de.quavatra.realtime.app.util.GeocoderUtils;
import de.quavatra.realtime.app.util.LocationTextUtils;
import de.quavatra.realtime.app.util.Log;
import de.quavatra.realtime.app.util.Ura3AppClient;
import de.quavatra.realtime.app.util.Ura3AppLocationSearchQuery;
import de.quavatra.realtime.app.util.configuration.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * A ContentProvider for suggestions based on the current search string. This provider
 * extends SearchRecentSuggestionsProvider to provide recent local query strings.
 *
 */
public class SearchSuggestionContentProvider extends SearchRecentSuggestionsProvider {

    public static final String TAG = SearchSuggestionContentProvider.class.getName();

    /**
     * Recent queries are stored with a second line to fit the two text columns of the suggestion
     * layout.
     */
    public static final int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;
    public static final String AUTHORITY = "de.quavatra.realtime.app.aseag.SearchSuggestion";

    private static final int SEARCH_SUGGEST = 1;

    private static final String[] SEARCH_SUGGEST_COLUMNS = {
            SearchManager.SUGGEST_COLUMN_FORMAT,
            SearchManager.SUGGEST_COLUMN_ICON_1,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION
    };

    private StaticMapDataFacadeSyncUra3StopPointWrapper dataFacade = null;

    private static final UriMatcher uriMatcher;

    static {
        // URIs that match no pattern fall to the default branch and throw.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Query for suggestions
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        // The search UI appends the typed text as a last path segment, so both URI forms must map
        // to suggestions.
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
    }

    /**
     * Constructor.
     */
    public SearchSuggestionContentProvider() {
        // Set up the content provider to operate with the cache of recent search queries.
        setupSuggestions(AUTHORITY, MODE);
    }

    @Override
    public boolean onCreate() {
        super.onCreate();
        dataFacade = new StaticMapDataFacadeSyncUra3StopPointWrapper(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull final Uri uri, String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        if (Log.D) {
            Log.d(TAG, "query() - " + selectionArgs[0]);
        }
        switch (uriMatcher.match(uri)) {
            case SEARCH_SUGGEST: {

                final String queryString = selectionArgs[0];
                if (Log.D) {
                    Log.d(TAG, "query() - queryString: " + queryString);
                }

                // Build a MatrixCursor using the results we've got.
                Cursor cursor = super.query(uri, SEARCH_SUGGEST_COLUMNS, selection, selectionArgs, sortOrder);
                // Recent entries keep their rows, but their icon column is replaced with the
                // recent-search icon.
                Cursor recentSearchCursor = getCursorForRecentSuggestions(cursor);
                MatrixCursor matrixCursor = new MatrixCursor(SEARCH_SUGGEST_COLUMNS);

                // An empty query returns only the recent searches.
                if (!queryString.isEmpty()) {
                    if (Log.D) {
                        Log.d(TAG, "query() - not empty: " + queryString);
                    }
                    // Local stop points are searched only when the URA3 query yields no result
                    // list at all. An empty list from URA3 is kept and does not trigger the local
                    // search.
                    List<Location> locationList = performURA3Query(queryString);
                    if (locationList == null) {
                        locationList = performLocalStopQuery(queryString);
                    }
                    // Addresses are merged in only when configuration enables them and the
                    // geocoder returns a list.
                    if (Configuration.getConfiguration().getSearch().isAddressSearchEnabled()) {
                        List<Location> addressesList = performGoogleMapsAddressQuery(queryString);
                        if (addressesList != null) {
                            locationList = AddressUtils.getInstance().mergeResultList(locationList, addressesList);
                        }
                    }
                    if (null != locationList) {
                        if (locationList.size() > 0) {
                            for (int i = 0; i < locationList.size(); i++) {
                                handleLocationEntry(locationList.get(i), i, matrixCursor, recentSearchCursor);
                            }
                        }
                    }
                }

                // Merge both cursors.
                final Cursor[] cursors = {recentSearchCursor, matrixCursor};
                // Recent searches come first, followed by the live results.
                return new MergeCursor(cursors);
            }

            default: {
                throw new IllegalArgumentException("Unknown Uri: " + uri);
            }
        }

    }

    /**
     * Get cursor for recent search query.
     *
     * @param recentSearchCursor cursor with the recent search queries
     * @return Cursor
     */
    private Cursor getCursorForRecentSuggestions(Cursor recentSearchCursor) {
        if (Log.D) {
            Log.d(TAG, "getCursorForRecentSuggestions()");
        }
        CursorWrapper cursorWrapper = new CursorWrapper(recentSearchCursor) {
            @Override
            public String getString(int columnIndex) {
                // getColumnIndex returns -1 for an absent column, hence the guard. The icon is
                // returned as the drawable resource id in string form.
                if (columnIndex != -1 && columnIndex == this.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1)) {
                    return String.valueOf(R.drawable.ic_recent_suggestion);
                }
                return super.getString(columnIndex);
            }
        };

        return cursorWrapper;
    }

    /**
     * Search for addresses matching queryString via {@link GeocoderUtils}.
     *
     * @param queryString Query string to search.
     * @return The found addresses.
     */
    private List<Location> performGoogleMapsAddressQuery(String queryString) {
        GeocoderUtils geocoderUtils = GeocoderUtils.getInstance();
        AddressUtils addressUtils = AddressUtils.getInstance();

        return addressUtils.convertToUraAddresses(
                geocoderUtils.getAddressesForSearchString(queryString, Configuration.getConfiguration().getSearch().getMaxNumberOfLocationAutocompleteSearchResults(), this.getContext()));
    }

    /**
     * Get information from locationEntry and build all required parameters.
     *
     * @param locationEntry      Location {@link Location}
     * @param i                  incremental number for the _id column
     * @param locationCursor     {@link MatrixCursor}
     * @param recentSearchCursor {@link Cursor}
     */
    private void handleLocationEntry(Location locationEntry, final int i, MatrixCursor locationCursor, Cursor recentSearchCursor) {
        if (Log.D) {
            Log.d(TAG, "handleLocationEntry()");
        }
        // A null entry adds no row.
        if (null == locationEntry) {
            return;
        }
        int icon = LocationIconFactory.getTextViewIconResourceIdForLocation(locationEntry);
        String name = LocationTextUtils.getDescriptionText(locationEntry);
        String towards = LocationTextUtils.getTowardsText(this.getContext(), locationEntry);
        // The location travels as JSON in the intent data column of its row.
        String json = getLocationAsString(locationEntry);

        //0 - suggest_format; 1 - suggest_icon_1; 2 - suggest_text_1; 3 - suggest_text_2; 4 - suggest_intent_data; 5 - _id; 6 - suggest_intent_action
        // The recent rows' ids count from 1, so the live rows' ids follow after them.
        locationCursor.addRow(new Object[]{null, icon, name, towards, json,
                recentSearchCursor.getCount() + 1 + i, Intent.ACTION_VIEW});
    }

    /**
     * Convert locationObject into json format.
     *
     * @param locationObject {@link Location}
     * @return String in json format
     */
    public String getLocationAsString(Location locationObject) {
        if (Log.V) {
            Log.v(TAG, "getLocationAsString()");
        }
        GsonBuilder builder = new GsonBuilder();
        // The adapter is registered for UraResponseEntity, and the type token names that base
        // type. This way the adapter serializes the location instead of Gson's default reflection
        // over Location.
        builder.registerTypeAdapter(UraResponseEntity.class, new LocationAdapter());
        Gson gson = builder.create();
        return gson.toJson(locationObject, new TypeToken<UraResponseEntity>() {
        }.getType());
    }

    /**
     * Search for queryString in URA3 {@link UraResponseEntity}.
     *
     * @param searchString Query string to search.
     * @return the found locations, or null if the response holds no location results
     */
    private List<Location> performURA3Query(String searchString) {
        if (Log.D) {
            Log.d(TAG, "performURA3Query()");
        }

        Ura3AppClient ura3AppClient = new Ura3AppClient(getContext());
        Ura3AppLocationSearchQuery SEARCH_QUERY = new Ura3AppLocationSearchQuery();
        SEARCH_QUERY.setMaxNumberOfResults(Configuration.getConfiguration().getSearch().getMaxNumberOfLocationAutocompleteSearchResults());
        SEARCH_QUERY.setSearchText(searchString);
        final Ura3AppClient.OnQueryListener onQueryListener = new Ura3AppClient.OnQueryListener() {
            @Override
            public void onReadyToStartQuery() {
                // do nothing
            }
        };
        ura3AppClient.setQuery(SEARCH_QUERY, onQueryListener);
        // The result is returned directly by this call, so the query listener has nothing to do.
        UraResponseEntity response = ura3AppClient.startOneTimeQueryWithResults();
        List<Location> resultList;
        // Any response other than LocationResults yields null, which makes the caller fall back to
        // local stops.
        if (response != null && response instanceof LocationResults) {
            resultList = ((LocationResults) response).getResultList();
        } else {
            resultList = null;
        }
        return resultList;
    }

    /**
     * Search for queryString in the locally stored stop points.
     *
     * @param searchString Query string to search.
     * @return the found locations
     */
    private List<Location> performLocalStopQuery(String searchString) {
        if (Log.D) {
            Log.d(TAG, "performLocalStopQuery()");
        }
        List<Location> stopPoints = new ArrayList<>();
        // addAll throws if the facade returns null.
        stopPoints.addAll(dataFacade.queryString(searchString, true));
        return stopPoints;
    }

    @NonNull
    @Override
    public String getType(@NonNull final Uri uri) {
        if (Log.D) {
            Log.d(TAG, "getType()");
        }
        // Only the suggestion URIs have a type; any other URI throws, as it does in query.
        switch (uriMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

}
