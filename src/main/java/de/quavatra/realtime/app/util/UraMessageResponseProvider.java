package de.quavatra.realtime.app.util;

import android.content.Context;

/**
 * Base of the providers of a stop's messages. Messages are extras: an answer without rows, or no
 * answer at all, finishes the query with the messages found so far (none).
 */
public abstract class UraMessageResponseProvider implements UraAppClientListener {

    private static final String TAG = UraMessageResponseProvider.class.getSimpleName();

    protected UraMessageResponseProvider(Context context) {
    }

    @Override
    public void onReceiveEmptyUraResponse() {
        onFinishProcessingUraQuery();
    }

    @Override
    public void onFailWithoutUraServer() {
        if (Log.W) Log.w(TAG, "onFailWithoutUraServer()");
        onFinishProcessingUraQuery();
    }

    @Override
    public void onFailWithoutInternetConnection() {
        if (Log.W) Log.w(TAG, "onFailWithoutInternetConnection()");
        onFinishProcessingUraQuery();
    }

    @Override
    public void onFailGettingResponse() {
        if (Log.W) Log.w(TAG, "onFailGettingResponse()");
        onFinishProcessingUraQuery();
    }

    @Override
    public void onFailWithUnknownException(Exception exception) {
        if (Log.W) Log.w(TAG, "onFailWithUnknownException()", exception);
        onFinishProcessingUraQuery();
    }
}
