package de.quavatra.realtime.app.util;

import android.content.Context;

import de.quavatra.realtime.app.ura.exception.UraException;
import de.quavatra.realtime.app.ura.query.Ura3Query;
import de.quavatra.realtime.app.ura.response.Ura3GsonResponseParser;
import de.quavatra.realtime.app.ura.response.data.UraResponseEntity;
import de.quavatra.realtime.app.util.configuration.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a {@link Ura3Query} to the URA3 server of the configuration, on the calling thread, and
 * hands back what {@link Ura3GsonResponseParser} makes of the answer.
 */
public class Ura3AppClient {

    private static final String TAG = Ura3AppClient.class.getSimpleName();

    private static final int TIMEOUT_IN_MILLIS = 15000;

    /**
     * Called once the query is set and may be started.
     */
    public interface OnQueryListener {
        void onReadyToStartQuery();
    }

    private final Context context;
    private Ura3Query query;

    public Ura3AppClient(Context context) {
        this.context = context;
    }

    public void setQuery(Ura3Query query, OnQueryListener onQueryListener) {
        this.query = query;
        if (onQueryListener != null) {
            onQueryListener.onReadyToStartQuery();
        }
    }

    /**
     * Blocks until the server answers: do not call it on the main thread.
     *
     * @return the answer, or null when there is no network, the server fails or answers nothing
     * usable
     */
    public UraResponseEntity startOneTimeQueryWithResults() {
        if (NetworkUtil.getConnectivityStatus(context) == NetworkUtil.TYPE_NOT_CONNECTED) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(query.toRequestUrl(Configuration.getConfiguration().getServer().getUrlUra3())).openConnection();
            connection.setConnectTimeout(TIMEOUT_IN_MILLIS);
            connection.setReadTimeout(TIMEOUT_IN_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                if (Log.W) Log.w(TAG, "startOneTimeQueryWithResults() - HTTP status " + connection.getResponseCode());
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    body.write(buffer, 0, length);
                }
            }
            return new Ura3GsonResponseParser().parseData(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | UraException e) {
            if (Log.W) Log.w(TAG, "startOneTimeQueryWithResults()", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
