package de.quavatra.realtime.app.util;

import de.quavatra.realtime.app.ura.response.UraVehicleLocationResponse;

/**
 * Told by a {@link UraVehicleLocationResponseProvider} when its vehicles change or cannot be had.
 */
public interface UraVehicleLocationResponseProviderListener {

    void removeEntry(UraVehicleLocationResponse removedVehicleLocation);

    void onUpdateData();

    void onFailGettingResponse();

    void onFailWithUnknownException(Exception exception);

    void onFailWithoutUraServer();

    void onFailWithoutInternetConnection();
}
