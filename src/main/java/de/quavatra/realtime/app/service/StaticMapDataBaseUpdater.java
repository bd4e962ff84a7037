/*
 * Runs one check-and-update pass over the stored stop data as a chain of steps. It reads the
 * stored base version on a background executor and asks the URA server for its version. If the
 * server's is newer, it fetches the stop fields, replaces the stored stops and records the new
 * version. Each step starts the next from a callback, posting back to the main looper after
 * database work, and reports every state it reaches to the one listener given at construction. The
 * version is written only after the stops, so a failed write leaves the old version and the next
 * pass downloads again.
 */
package de.quavatra.realtime.app.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import de.quavatra.realtime.app.contentprovider.StaticMapData;
import de.quavatra.realtime.app.ura.query.UraQuery;
import de.quavatra.realtime.app.ura.response.UraBaseVersionResponse;
import de.quavatra.realtime.app.ura.response.UraResponse;
import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;
import de.quavatra.realtime.app.util.Log;
import de.quavatra.realtime.app.util.UraAppClient;
import de.quavatra.realtime.app.util.UraAppClientListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Brings the stops of the static map data up to the server's base version: reads the server's base
 * version (URA type 3) and compares it with the stored one; when the server's is newer, downloads
 * the stops (URA type 0), writes them through StaticMapDataContentProvider and stores the new
 * version. The database work runs off the main thread; each state is told on the main thread.
 */
public class StaticMapDataBaseUpdater {

    private static final String TAG = StaticMapDataBaseUpdater.class.getSimpleName();

    /**
     * A successful download runs through the states in declared order. A pass with no newer
     * version goes from CHECKING_UPDATES straight to FINISHED, and FAILED can follow
     * CHECKING_UPDATES or any later state.
     */
    public enum UpdaterState {
        INITIALIZING, CHECKING_UPDATES, DOWNLOADING_UPDATES, PROCESSING_UPDATES, FINISHING, FINISHED, FAILED
    }

    /**
     * Told each state the updater reaches.
     */
    interface StateListener {
        void onStateChanged(UpdaterState state);
    }

    /** The stop fields that the stop_points table keeps. */
    private static final List<String> STOP_RETURN_LIST = Arrays.asList("stoppointname", "stopid", "stopcode1", "stopcode2",
            "stoppointtype", "towards", "stoppointindicator", "stoppointstate", "latitude", "longitude");

    /**
     * Static and single-threaded, so the database reads and writes of every updater instance run
     * one at a time, in submission order, off the main thread.
     */
    private static final ExecutorService DATABASE = Executors.newSingleThreadExecutor();

    private final Context context;
    private final StateListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    StaticMapDataBaseUpdater(Context context, StateListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void start() {
        // Reported synchronously on the caller's thread, before any work is queued.
        listener.onStateChanged(UpdaterState.INITIALIZING);
        DATABASE.execute(() -> {
            String storedVersion = readStoredVersion();
            // Posted to the main looper, so the server check and its first state change run on the
            // main thread.
            mainHandler.post(() -> checkServerVersion(storedVersion));
        });
    }

    private String readStoredVersion() {
        try (Cursor cursor = context.getContentResolver().query(StaticMapData.BASE_VERSIONS_CONTENT_URI,
                StaticMapData.BASE_VERSION_PROJECTION, null, null, null)) {
            // No cursor or no row yields null, which isNewer treats as never updated.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private void checkServerVersion(final String storedVersion) {
        listener.onStateChanged(UpdaterState.CHECKING_UPDATES);
        final List<UraResponse> answer = new ArrayList<>();
        // The row callbacks fill the answer list, and this step reads it only once the query
        // reports that it has finished.
        query(Arrays.asList("baseversion"), answer, () -> {
            String serverVersion = null;
            // If several base version rows arrive, the last one wins; rows of other types are
            // ignored.
            for (UraResponse response : answer) {
                if (response instanceof UraBaseVersionResponse) {
                    serverVersion = ((UraBaseVersionResponse) response).getBaseVersion();
                }
            }
            // A finished query that brought no base version row counts as a failure.
            if (serverVersion == null) {
                listener.onStateChanged(UpdaterState.FAILED);
            } else if (isNewer(serverVersion, storedVersion)) {
                download(serverVersion);
            } else {
                listener.onStateChanged(UpdaterState.FINISHED);
            }
        });
    }

    /**
     * Versions are compared as numbers where both are numbers, else as text.
     */
    private static boolean isNewer(String serverVersion, String storedVersion) {
        // With nothing stored, any server version is newer, so the first pass always downloads.
        if (storedVersion == null) {
            return true;
        }
        try {
            // Server "12" against stored "9" compares 12 > 9 and is newer, whereas as text "12"
            // sorts before "9"; the text comparison is used only when either side does not parse
            // as a long.
            return Long.parseLong(serverVersion) > Long.parseLong(storedVersion);
        } catch (NumberFormatException e) {
            return serverVersion.compareTo(storedVersion) > 0;
        }
    }

    private void download(final String serverVersion) {
        listener.onStateChanged(UpdaterState.DOWNLOADING_UPDATES);
        final List<UraResponse> answer = new ArrayList<>();
        query(STOP_RETURN_LIST, answer, () -> {
            // Told once the download has finished, before the database work is queued.
            listener.onStateChanged(UpdaterState.PROCESSING_UPDATES);
            DATABASE.execute(() -> {
                try {
                    // Stops first, version after: if writing the stops throws, the stored version
                    // stays old and the next pass sees the server as newer again.
                    writeStops(answer);
                    mainHandler.post(() -> listener.onStateChanged(UpdaterState.FINISHING));
                    writeVersion(serverVersion);
                    mainHandler.post(() -> listener.onStateChanged(UpdaterState.FINISHED));
                } catch (RuntimeException e) {
                    if (Log.E) Log.e(TAG, "download() - cannot store the stops", e);
                    mainHandler.post(() -> listener.onStateChanged(UpdaterState.FAILED));
                }
            });
        });
    }

    /**
     * The downloaded stops replace the stored ones.
     */
    private void writeStops(List<UraResponse> answer) {
        ContentResolver resolver = context.getContentResolver();
        // Every stored stop is deleted before the new rows go in, so stops missing from the new
        // answer do not linger.
        resolver.delete(StaticMapData.STOP_POINTS_CONTENT_URI, null, null);
        for (UraResponse response : answer) {
            // A prediction row is a UraStopInformationResponse subclass but carries PREDICTION, so
            // it is skipped here and never reaches the cast.
            if (response.getResponseType() != UraResponse.STOP) {
                continue;
            }
            UraStopInformationResponse stop = (UraStopInformationResponse) response;
            ContentValues values = new ContentValues();
            values.put(StaticMapData.NAME_COLUMN_NAME, stop.getStopPointName());
            values.put(StaticMapData.ID_COLUMN_NAME, stop.getStopId());
            values.put(StaticMapData.STOP_POINT_TYPE_COLUMN_NAME, stop.getStopPointType());
            values.put(StaticMapData.CODE1_COLUMN_NAME, stop.getStopCode1());
            values.put(StaticMapData.CODE2_COLUMN_NAME, stop.getStopCode2());
            values.put(StaticMapData.TOWARDS_COLUMN_NAME, stop.getTowards());
            values.put(StaticMapData.INDICATOR_COLUMN_NAME, stop.getStopPointIndicator());
            values.put(StaticMapData.STATE_COLUMN_NAME, stop.getStopPointState());
            values.put(StaticMapData.LATITUDE_COLUMN_NAME, stop.getLatitude());
            values.put(StaticMapData.LONGITUDE_COLUMN_NAME, stop.getLongitude());
            resolver.insert(StaticMapData.STOP_POINTS_CONTENT_URI, values);
        }
    }

    private void writeVersion(String serverVersion) {
        ContentValues values = new ContentValues();
        values.put(StaticMapData.NAME_COLUMN_NAME, serverVersion);
        values.put(StaticMapData.LAST_UPDATE_COLUMN_NAME, System.currentTimeMillis());
        // The in-progress flag is cleared in the same update that stores the version and the
        // current time in milliseconds.
        values.put(StaticMapData.UPDATE_IN_PROGRESS_COLUMN_NAME, 0);
        context.getContentResolver().update(StaticMapData.BASE_VERSIONS_CONTENT_URI, values, null, null);
    }

    /**
     * Asks the URA server once; the rows land in the answer list, then the next step runs, or the
     * update fails.
     */
    private void query(List<String> returnList, final List<UraResponse> answer, final Runnable next) {
        // A fresh client and listener for each query, so the version check and the stop download
        // never share callbacks.
        final UraAppClient client = new UraAppClient(context);
        UraQuery query = new UraQuery();
        query.setReturnList(returnList);
        client.setListener(new UraAppClientListener() {
            @Override
            public void onReceiveUraResponse(UraResponse uraResponse) {
                // Rows are appended in arrival order; each step passes a new list, so the list
                // holds only this query's rows.
                answer.add(uraResponse);
            }

            @Override
            public void onReceiveEmptyUraResponse() {
                // Each failure callback reports FAILED to the updater's listener and does not
                // itself run the next step.
                fail();
            }

            @Override
            public void onFinishProcessingUraQuery() {
                next.run();
            }

            @Override
            public void onFailWithoutUraServer() {
                fail();
            }

            @Override
            public void onFailWithoutInternetConnection() {
                fail();
            }

            @Override
            public void onFailGettingResponse() {
                fail();
            }

            @Override
            public void onFailWithUnknownException(Exception exception) {
                fail();
            }

            private void fail() {
                listener.onStateChanged(UpdaterState.FAILED);
            }
        });
        // The client gets the query together with its startOneTimeQuery method, which runs it.
        client.setQuery(query, client::startOneTimeQuery);
    }
}
