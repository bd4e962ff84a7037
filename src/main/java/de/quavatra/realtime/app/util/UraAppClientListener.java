package de.quavatra.realtime.app.util;

import de.quavatra.realtime.app.ura.response.UraResponse;

/**
 * Told by a {@link UraAppClient}, on the main thread, what the URA server answered: each row of a
 * batch, then the batch's end; or that a batch had no rows; or why no answer came.
 */
public interface UraAppClientListener {

    void onReceiveUraResponse(UraResponse uraResponse);

    void onReceiveEmptyUraResponse();

    void onFinishProcessingUraQuery();

    void onFailWithoutUraServer();

    void onFailWithoutInternetConnection();

    void onFailGettingResponse();

    void onFailWithUnknownException(Exception exception);
}
