/*
 * Stores the user's bookmarked stop points, journeys, per-stop line filters and journey search
 * history in a private SharedPreferences file, each as Gson JSON under its own key. init must be
 * called before getManager, which otherwise throws. Each public method reads the whole stored
 * value, changes the parsed copy and writes it all back. The methods are synchronized on the
 * single instance so these read-modify-write steps do not interleave. Search history locations are
 * written as URA3 location JSON through Ura3GsonResponseParser, not by Gson directly.
 */
package de.quavatra.realtime.app.model.bookmarks;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.quavatra.realtime.app.model.JourneyBookmark;
import de.quavatra.realtime.app.model.StopPointFilterSetting;
import de.quavatra.realtime.app.ura.response.Ura3GsonResponseParser;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The user's bookmarks: stop points, journeys (by journey uuid), each stop's line filters and the
 * journey search history, kept as JSON in the app's shared preferences. The application hands it the Context at start.
 */
public class BookmarksManager {

    private static final String PREFERENCES_NAME = "bookmarks";
    private static final String STOP_POINTS_KEY = "stop_points";
    private static final String JOURNEYS_KEY = "journeys";
    private static final String FILTERS_KEY = "filters";
    private static final String SEARCH_HISTORY_KEY = "search_history";
    /**
     * Cap on kept history entries; addSearchPreset drops the oldest past it.
     */
    private static final int MAX_SEARCH_HISTORY_SIZE = 10;

    private static BookmarksManager manager;

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private BookmarksManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        // Each call replaces the instance, and the preferences are opened on the application
        // context, not on the caller's.
        manager = new BookmarksManager(context.getApplicationContext());
    }

    public static synchronized BookmarksManager getManager() {
        if (manager == null) {
            throw new IllegalStateException("BookmarksManager.init was not called.");
        }
        return manager;
    }

    /**
     * Returns the given empty value when the key was never written; otherwise it parses a new
     * object, so a caller's changes persist only through write.
     */
    private <T> T read(String key, Type type, T empty) {
        String json = preferences.getString(key, null);
        return json == null ? empty : gson.<T>fromJson(json, type);
    }

    private void write(String key, Object value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    // ---------------------------------------------------------------- stop points

    public synchronized List<UraStopInformationResponse> getStopPoints() {
        return read(STOP_POINTS_KEY, new TypeToken<ArrayList<UraStopInformationResponse>>() {
        }.getType(), new ArrayList<UraStopInformationResponse>());
    }

    public synchronized boolean isBookmarked(String stopId) {
        return indexOfStopPoint(getStopPoints(), stopId) >= 0;
    }

    public synchronized void addStopPoint(UraStopInformationResponse stopPoint) {
        List<UraStopInformationResponse> stopPoints = getStopPoints();
        // Stops are unique by stop id, so adding a known id does nothing; a copy made with the
        // copy constructor is stored.
        if (indexOfStopPoint(stopPoints, stopPoint.getStopId()) < 0) {
            stopPoints.add(new UraStopInformationResponse(stopPoint));
            write(STOP_POINTS_KEY, stopPoints);
        }
    }

    public synchronized void removeStopPoint(String stopId) {
        List<UraStopInformationResponse> stopPoints = getStopPoints();
        int index = indexOfStopPoint(stopPoints, stopId);
        // Nothing is written when the id is absent; the first match is removed, which is the only
        // one because addStopPoint keeps ids unique.
        if (index >= 0) {
            stopPoints.remove(index);
            write(STOP_POINTS_KEY, stopPoints);
        }
    }

    private static int indexOfStopPoint(List<UraStopInformationResponse> stopPoints, String stopId) {
        for (int i = 0; i < stopPoints.size(); i++) {
            // Stored stop ids must be non-null, because equals is called on them.
            if (stopPoints.get(i).getStopId().equals(stopId)) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- line filters

    private Map<String, HashSet<StopPointFilterSetting>> getFilters() {
        // Map from stop id to its settings; the method is private and unsynchronized, and only
        // synchronized methods call it.
        return read(FILTERS_KEY, new TypeToken<HashMap<String, HashSet<StopPointFilterSetting>>>() {
        }.getType(), new HashMap<String, HashSet<StopPointFilterSetting>>());
    }

    /**
     * @return the stop's line filters, null when it has none
     */
    public synchronized HashSet<StopPointFilterSetting> getFiltersForStopPoint(String stopId) {
        return getFilters().get(stopId);
    }

    public synchronized void setFiltersForStopPoint(String stopId, HashSet<StopPointFilterSetting> filters) {
        Map<String, HashSet<StopPointFilterSetting>> allFilters = getFilters();
        // Replaces the stop's whole set.
        allFilters.put(stopId, filters);
        write(FILTERS_KEY, allFilters);
    }

    /**
     * @return true if the stop hides the departures of a line
     */
    public synchronized boolean isFiltered(String stopId) {
        // Example: settings {A on, B off} give true; a stop with no settings, or with all settings
        // on, gives false.
        HashSet<StopPointFilterSetting> filters = getFiltersForStopPoint(stopId);
        if (filters != null) {
            for (StopPointFilterSetting filter : filters) {
                if (!filter.isOn()) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- journeys

    public synchronized List<JourneyBookmark> getJourneys() {
        return read(JOURNEYS_KEY, new TypeToken<ArrayList<JourneyBookmark>>() {
        }.getType(), new ArrayList<JourneyBookmark>());
    }

    public synchronized void addJourney(JourneyBookmark journey) {
        List<JourneyBookmark> journeys = getJourneys();
        // No duplicate check, so adding the same journey twice keeps two entries.
        journeys.add(journey);
        write(JOURNEYS_KEY, journeys);
    }

    public synchronized void removeJourney(String journeyUuid) {
        List<JourneyBookmark> journeys = getJourneys();
        // Walks backwards so that removing index i does not shift entries not yet visited; every
        // entry with the uuid is removed.
        for (int i = journeys.size() - 1; i >= 0; i--) {
            if (journeys.get(i).getJourneyUuid().equals(journeyUuid)) {
                journeys.remove(i);
            }
        }
        // Writes even when nothing matched.
        write(JOURNEYS_KEY, journeys);
    }

    // ---------------------------------------------------------------- journey search history

    /**
     * @return the searched starts and destinations, the latest first; locations are kept as URA3 JSON
     */
    public synchronized List<JourneySearchPreset> getSearchPresets() {
        // Each stored entry is a pair of strings: the start location JSON, then the destination.
        List<String[]> stored = read(SEARCH_HISTORY_KEY, new TypeToken<ArrayList<String[]>>() {
        }.getType(), new ArrayList<String[]>());
        Ura3GsonResponseParser parser = new Ura3GsonResponseParser();
        List<JourneySearchPreset> presets = new ArrayList<>();
        for (String[] entry : stored) {
            // The result of parseData is cast to Location, so both strings must hold location
            // data.
            presets.add(new JourneySearchPreset((Location) parser.parseData(entry[0]), (Location) parser.parseData(entry[1])));
        }
        return presets;
    }

    /**
     * Puts the search first in the history; an equal older entry goes, and so do the oldest past
     * the history's size.
     */
    public synchronized void addSearchPreset(JourneySearchPreset preset) {
        List<JourneySearchPreset> presets = getSearchPresets();
        // remove relies on JourneySearchPreset.equals. With ten entries and a new search equal to
        // the fifth, that entry moves to the front and the count stays ten; a search not yet in
        // the list makes eleven, and the subList below keeps the first ten.
        presets.remove(preset);
        presets.add(0, preset);
        Ura3GsonResponseParser parser = new Ura3GsonResponseParser();
        List<String[]> stored = new ArrayList<>();
        for (JourneySearchPreset entry : presets.subList(0, Math.min(MAX_SEARCH_HISTORY_SIZE, presets.size()))) {
            stored.add(new String[]{parser.writeLocationData(entry.getStart()), parser.writeLocationData(entry.getDestination())});
        }
        write(SEARCH_HISTORY_KEY, stored);
    }
}
