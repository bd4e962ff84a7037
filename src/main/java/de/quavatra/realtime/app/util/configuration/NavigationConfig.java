/*
 * Holds the transfer warning lead time in seconds, which Gson fills from the configuration file.
 */
package de.quavatra.realtime.app.util.configuration;

/**
 * How a journey is followed.
 */
public class NavigationConfig {

    private int transferAdvanceWarningTimeInS;

    public int getTransferAdvanceWarningTimeInS() {
        return transferAdvanceWarningTimeInS;
    }
}
