/*
 * Runs a query on a background worker thread, parses the line-per-row answer into response objects
 * and hands them batch by batch to the listener through a main-thread Handler. start bumps the run
 * counter through stopQuery and passes the new value to a daemon thread; work loops over fetch,
 * fetch opens the HTTP connection and calls readBatches, and readBatches turns rows into responses
 * with toResponse and a Row cursor before deliver posts them. Each loop turn, read and posted
 * callback checks that its run is still current, so a later start or stopQuery silences older
 * workers. The query field is shared between the main thread and the worker and is read afresh for
 * each request.
 */
package de.quavatra.realtime.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.quavatra.realtime.app.ura.query.UraQuery;
import de.quavatra.realtime.app.ura.response.UraBaseVersionResponse;
import de.quavatra.realtime.app.ura.response.UraFlexibleMessageResponse;
import de.quavatra.realtime.app.ura.response.UraPredictionResponse;
import de.quavatra.realtime.app.ura.response.UraResponse;
import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;
import de.quavatra.realtime.app.ura.response.UraVehicleLocationResponse;
import de.quavatra.realtime.app.ura.response.UraVehicleMessageResponse;
import de.quavatra.realtime.app.util.configuration.Configuration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Sends a {@link UraQuery} to the URA 1.0 server of the configuration, off the main thread, and
 * tells its listener on the main thread what came back. The answer is text, one JSON array per
 * line: a version line [4, "1.0", server time] opens each batch, then one line per row,
 * [response type, values...], holding the query's return list fields in the fixed order of the
 * row's type.
 */
public class UraAppClient {

    private static final String TAG = UraAppClient.class.getSimpleName();

    /**
     * A stream gets no read limit at all in fetch; only instant requests use the 30 s read
     * timeout.
     */
    private static final int CONNECT_TIMEOUT_IN_MILLIS = 10000;
    private static final int READ_TIMEOUT_IN_MILLIS = 30000;

    /**
     * Called once the query is set and may be started.
     */
    public interface OnQueryListener {
        void onReadyToStartQuery();
    }

    /**
     * The order matters: readStop reads these columns in this sequence, which has to match how the
     * server lays out a stop's values.
     */
    private static final String[] STOP_FIELDS = {"stoppointname", "stopid", "stopcode1", "stopcode2",
            "stoppointtype", "towards", "bearing", "stoppointindicator", "stoppointstate", "latitude", "longitude"};

    private final Context context;
    /**
     * Bound to the main looper, so every listener callback runs on the main thread whichever
     * thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UraAppClientListener listener;
    /**
     * Volatile because the main thread sets it while the worker reads it before each request and
     * after each streamed batch to see whether it changed.
     */
    private volatile UraQuery query;

    /**
     * Counts the starts and stops: a worker whose run is no longer the current one stops and
     * delivers nothing more.
     */
    private int run;
    /**
     * The open connection of the current run, guarded by this; stopQuery disconnects it to break a
     * worker out of a blocking read.
     */
    private HttpURLConnection connection;

    public UraAppClient(Context context) {
        this.context = context;
    }

    public void setListener(UraAppClientListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the query; a running subscription takes it up with its next request.
     */
    public void setQuery(UraQuery query, OnQueryListener onQueryListener) {
        // No request is made here; a running worker sees the new query at its next loop turn or,
        // while streaming, after its next batch.
        this.query = query;
        if (onQueryListener != null) {
            // Called synchronously on the caller's thread, right after the query is stored.
            onQueryListener.onReadyToStartQuery();
        }
    }

    public UraQuery getQuery() {
        return query;
    }

    /**
     * Asks the instant endpoint once.
     */
    public void startOneTimeQuery() {
        start(false);
    }

    /**
     * Keeps answers coming until {@link #stopQuery()}: from the stream endpoint when the query
     * streams, else by asking the instant endpoint at the configured polling interval.
     */
    public void startSubscribingToQuery() {
        start(true);
    }

    public synchronized void stopQuery() {
        // Bumping the counter makes every worker and every queued callback of earlier runs stale.
        run++;
        if (connection != null) {
            // Disconnecting makes a blocked read in fetch fail; fetch then finds its run stale and
            // swallows the IOException.
            connection.disconnect();
            connection = null;
        }
    }

    private synchronized void start(final boolean subscribe) {
        // Stopping first retires any earlier worker, so only the thread started here counts as
        // current.
        stopQuery();
        // Captured while still holding the lock, so it is exactly the value stopQuery just
        // produced.
        final int thisRun = run;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                work(thisRun, subscribe);
            }
        }, TAG);
        // A daemon thread does not keep the process from exiting.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Synchronized so the worker sees increments made by stopQuery on another thread.
     */
    private synchronized boolean isCurrent(int thisRun) {
        return thisRun == run;
    }

    private void work(int thisRun, boolean subscribe) {
        // Read once per worker; an interval of 15 s gives 15000 ms between polls.
        long intervalInMillis = Configuration.getConfiguration().getServer().getPolling().getIntervalInS() * 1000L;
        do {
            // A snapshot: the whole turn uses this query even if setQuery replaces the field
            // meanwhile.
            UraQuery current = query;
            // Stays true in the no-connection case too, so that turn also waits the full interval
            // before retrying.
            boolean failed = true;
            try {
                if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_NOT_CONNECTED) {
                    post(thisRun, UraAppClientListener::onFailWithoutInternetConnection);
                } else {
                    // Only a subscription to a streaming query uses the stream endpoint; a
                    // one-time query always asks the instant endpoint.
                    fetch(thisRun, current, subscribe && current.isStream());
                    failed = false;
                }
            } catch (ConnectException | SocketTimeoutException | UnknownHostException e) {
                // These three are IOException subclasses, so their clause must come before the
                // IOException one; they mean the server could not be reached.
                if (Log.W) Log.w(TAG, "work() - no answer from the server", e);
                post(thisRun, UraAppClientListener::onFailWithoutUraServer);
            } catch (IOException | JsonParseException | IllegalStateException | NumberFormatException e) {
                // Covers a non-200 status, malformed JSON, a missing version line and a value of
                // the wrong kind.
                if (Log.W) Log.w(TAG, "work() - cannot read the answer", e);
                post(thisRun, UraAppClientListener::onFailGettingResponse);
            } catch (Exception e) {
                if (Log.E) Log.e(TAG, "work()", e);
                post(thisRun, l -> l.onFailWithUnknownException(e));
            }
            // A stream whose query changed reconnects at once; polls and failures wait.
            boolean reconnectNow = !failed && current.isStream() && query != current;
            // A stopped run skips the sleep, and a one-time query never sleeps.
            if (subscribe && !reconnectNow && isCurrent(thisRun)) {
                try {
                    Thread.sleep(intervalInMillis);
                } catch (InterruptedException e) {
                    // An interrupt ends the worker.
                    return;
                }
            }
        } while (subscribe && isCurrent(thisRun));
    }

    private void fetch(int thisRun, UraQuery current, boolean streaming) throws IOException {
        // openConnection only prepares the request; the server is first contacted by
        // getResponseCode below.
        HttpURLConnection opened = (HttpURLConnection) new URL(
                current.toRequestUrl(Configuration.getConfiguration().getServer().getUrlUra(), streaming)).openConnection();
        // Check and store happen under one lock so stopQuery cannot slip in between: either the
        // run is already stale and no request is sent, or the connection is registered where
        // stopQuery can disconnect it.
        synchronized (this) {
            if (!isCurrent(thisRun)) {
                return;
            }
            connection = opened;
        }
        opened.setConnectTimeout(CONNECT_TIMEOUT_IN_MILLIS);
        // A read timeout of 0 means no limit, so a stream can wait indefinitely for its next line.
        opened.setReadTimeout(streaming ? 0 : READ_TIMEOUT_IN_MILLIS);
        try {
            int status = opened.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP status " + status);
            }
            readBatches(thisRun, current, streaming,
                    new BufferedReader(new InputStreamReader(opened.getInputStream(), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            // a stop disconnects the connection: that is no failure
            if (isCurrent(thisRun)) {
                // Only a live run reports the failure, which work maps to a listener callback.
                throw e;
            }
        } finally {
            // Runs on success, failure and stop alike.
            opened.disconnect();
        }
    }

    /**
     * A batch ends at the next version line, at the end of the answer, or, on a stream, when no
     * further line has arrived yet.
     */
    private void readBatches(int thisRun, UraQuery current, boolean streaming, BufferedReader reader) throws IOException {
        // Lowercased with Locale.ROOT so return list names in any case match the lowercase names
        // toResponse asks for.
        Set<String> fields = new HashSet<>();
        for (String field : current.getReturnList()) {
            fields.add(field.toLowerCase(Locale.ROOT));
        }
        // Null means no batch is open: before the first version line, and on a stream right after
        // a batch was delivered.
        List<UraResponse> batch = null;
        boolean versionSeen = false;
        String line;
        // The run check before each read lets a stop end the loop between lines.
        while (isCurrent(thisRun) && (line = reader.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // A line that is not a JSON array throws JsonParseException or IllegalStateException,
            // which work reports as onFailGettingResponse.
            JsonArray row = JsonParser.parseString(line).getAsJsonArray();
            int type = row.get(0).getAsInt();
            if (type == UraResponse.URA_VERSION) {
                // A version line closes the open batch and starts an empty one; the lines [4,
                // "1.0", t], one row, [4, "1.0", t] deliver a one-row batch when the second
                // version line arrives.
                deliver(thisRun, batch);
                batch = new ArrayList<>();
                versionSeen = true;
            } else if (!versionSeen) {
                // Rows before any version line make the whole answer fail.
                throw new IllegalStateException("The answer does not start with a version line: " + line);
            } else {
                // On a stream the batch was closed after the previous burst, so rows arriving
                // later open a new one without a new version line.
                if (batch == null) {
                    batch = new ArrayList<>();
                }
                UraResponse response = toResponse(type, new Row(row, fields));
                // Rows of unknown type come back null and are dropped.
                if (response != null) {
                    batch.add(response);
                }
            }
            // ready() false means nothing more is buffered right now, so the burst so far goes out
            // as a batch; a version line arriving alone thus yields onReceiveEmptyUraResponse.
            if (streaming && !reader.ready()) {
                deliver(thisRun, batch);
                batch = null;
                // Returning ends the read; work sees no failure and a changed query and reconnects
                // at once with the new query.
                if (query != current) {
                    return;
                }
            }
        }
        // An answer without any version line, a blank one included, counts as a failure.
        if (!versionSeen) {
            throw new IllegalStateException("The answer is empty.");
        }
        // Delivers the final batch; on a stream it is usually already null, so nothing more is
        // posted.
        deliver(thisRun, batch);
    }

    /**
     * Each read consumes a column only when its field is in the return list, so the reads for a
     * type must follow the server's column order for that type.
     */
    private static UraResponse toResponse(int type, Row row) {
        switch (type) {
            case UraResponse.STOP:
                UraStopInformationResponse stop = new UraStopInformationResponse();
                readStop(row, stop);
                return stop;
            case UraResponse.PREDICTION:
                UraPredictionResponse prediction = new UraPredictionResponse();
                // Predictions and flexible messages start with the stop columns, read through
                // readStop because both are stop responses.
                readStop(row, prediction);
                row.integer("visitnumber", prediction::setVisitNumber);
                row.text("lineid", prediction::setLineId);
                row.text("linename", prediction::setLineName);
                row.text("directionid", prediction::setDirectionId);
                row.text("destinationtext", prediction::setDestinationText);
                row.text("destinationname", prediction::setDestinationName);
                row.text("vehicleid", prediction::setVehicleId);
                row.text("tripid", prediction::setTripId);
                row.number("estimatedtime", prediction::setEstimatedTime);
                row.number("expiretime", prediction::setExpireTime);
                return prediction;
            case UraResponse.FLEXIBLE_MESSAGE:
                UraFlexibleMessageResponse message = new UraFlexibleMessageResponse();
                readStop(row, message);
                row.text("messageuuid", message::setMessageUuid);
                row.integer("messagetype", message::setMessageType);
                // The integer is narrowed to a short.
                row.integer("messagepriority", priority -> message.setMessagePriority(priority.shortValue()));
                row.text("messagetext", message::setMessageText);
                row.number("starttime", message::setStartTime);
                row.number("expiretime", message::setExpireTime);
                return message;
            case UraResponse.BASE_VERSION:
                UraBaseVersionResponse baseVersion = new UraBaseVersionResponse();
                row.text("baseversion", baseVersion::setBaseVersion);
                return baseVersion;
            case UraResponse.VEHICLE_LOCATION:
                // Vehicle rows carry no stop columns, so readStop is not called here.
                UraVehicleLocationResponse location = new UraVehicleLocationResponse();
                row.text("vehicleid", location::setVehicleId);
                row.text("tripid", location::setTripId);
                row.text("vehiclelinename", location::setLineName);
                row.decimal("vehiclelatitude", location::setLatitude);
                row.decimal("vehiclelongitude", location::setLongitude);
                row.text("vehiclenextstopcode", location::setNextStopCode);
                row.flag("lowfloorvehicle", location::setLowFloorVehicle);
                return location;
            case UraResponse.VEHICLE_MESSAGE:
                UraVehicleMessageResponse vehicleMessage = new UraVehicleMessageResponse();
                row.text("vehicleid", vehicleMessage::setVehicleId);
                row.text("tripid", vehicleMessage::setTripId);
                row.text("messageuuid", vehicleMessage::setMessageUuid);
                row.text("messagetext", vehicleMessage::setMessageText);
                return vehicleMessage;
            default:
                if (Log.W) Log.w(TAG, "toResponse() - skipping a row of type " + type);
                return null;
        }
    }

    private static void readStop(Row row, UraStopInformationResponse stop) {
        row.text(STOP_FIELDS[0], stop::setStopPointName);
        row.text(STOP_FIELDS[1], stop::setStopId);
        row.text(STOP_FIELDS[2], stop::setStopCode1);
        row.text(STOP_FIELDS[3], stop::setStopCode2);
        row.text(STOP_FIELDS[4], stop::setStopPointType);
        row.text(STOP_FIELDS[5], stop::setTowards);
        row.integer(STOP_FIELDS[6], stop::setBearing);
        row.text(STOP_FIELDS[7], stop::setStopPointIndicator);
        row.integer(STOP_FIELDS[8], stop::setStopPointState);
        row.decimal(STOP_FIELDS[9], stop::setLatitude);
        row.decimal(STOP_FIELDS[10], stop::setLongitude);
    }

    /**
     * Posts one callback that replays the whole batch on the main thread; a null batch posts
     * nothing.
     */
    private void deliver(final int thisRun, final List<UraResponse> batch) {
        if (batch == null) {
            return;
        }
        post(thisRun, l -> {
            // An empty batch reports only onReceiveEmptyUraResponse, with no
            // onFinishProcessingUraQuery.
            if (batch.isEmpty()) {
                l.onReceiveEmptyUraResponse();
                return;
            }
            for (UraResponse response : batch) {
                // Rechecked per row, so a start or stop made during delivery, for instance by the
                // listener itself, drops the rest of the batch and the finish call.
                if (!isCurrent(thisRun)) {
                    return;
                }
                l.onReceiveUraResponse(response);
            }
            if (isCurrent(thisRun)) {
                l.onFinishProcessingUraQuery();
            }
        });
    }

    private void post(final int thisRun, final Consumer<UraAppClientListener> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the callback runs, not when it is posted, so callbacks queued
                // before a stop are dropped, as they are when no listener is set.
                if (isCurrent(thisRun) && listener != null) {
                    callback.accept(listener);
                }
            }
        });
    }

    /**
     * The values of one row, taken in order for the fields the query asked for.
     */
    private static final class Row {
        private final JsonArray values;
        private final Set<String> fields;
        /**
         * Index 0 holds the row type, so values start at 1.
         */
        private int next = 1;

        Row(JsonArray values, Set<String> fields) {
            this.values = values;
            this.fields = fields;
        }

        /**
         * With return list {stopid, latitude} and row [type, "S1", 52.1], readStop skips
         * stoppointname, gives stopid "S1" and latitude 52.1, and leaves every other setter
         * uncalled.
         */
        private JsonElement take(String field) {
            // A field outside the return list consumes no column, and a row shorter than the
            // return list leaves its later fields unset.
            if (!fields.contains(field) || next >= values.size()) {
                return null;
            }
            JsonElement value = values.get(next++);
            // A JSON null still consumes its column but leaves the setter uncalled.
            return value.isJsonNull() ? null : value;
        }

        /**
         * The typed readers convert with the Gson getters; a value of the wrong kind throws and
         * ends the read with a failure callback.
         */
        void text(String field, Consumer<String> setter) {
            JsonElement value = take(field);
            if (value != null) {
                setter.accept(value.getAsString());
            }
        }

        void integer(String field, Consumer<Integer> setter) {
            JsonElement value = take(field);
            if (value != null) {
                setter.accept(value.getAsInt());
            }
        }

        void number(String field, Consumer<Long> setter) {
            JsonElement value = take(field);
            if (value != null) {
                setter.accept(value.getAsLong());
            }
        }

        void decimal(String field, Consumer<Double> setter) {
            JsonElement value = take(field);
            if (value != null) {
                setter.accept(value.getAsDouble());
            }
        }

        void flag(String field, Consumer<Boolean> setter) {
            JsonElement value = take(field);
            if (value != null) {
                setter.accept(value.getAsBoolean());
            }
        }
    }
}
