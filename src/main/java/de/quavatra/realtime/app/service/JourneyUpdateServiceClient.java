package de.quavatra.realtime.app.service;

import android.os.Messenger;

/**
 * Holds the one client Messenger of the journey update service; null when no client is
 * registered.
 */
public class JourneyUpdateServiceClient {

    private Messenger clientMessenger;

    public synchronized Messenger getClientMessenger() {
        return clientMessenger;
    }

    /**
     * @return true if the held client changed
     */
    public synchronized boolean setClientMessenger(Messenger clientMessenger) {
        if (this.clientMessenger == null ? clientMessenger == null : this.clientMessenger.equals(clientMessenger)) {
            return false;
        }
        this.clientMessenger = clientMessenger;
        return true;
    }
}
