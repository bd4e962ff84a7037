package de.quavatra.realtime.app.util.configuration;

/**
 * Where the servers are, and how live data is fetched.
 */
public class ServerConfig {

    private String urlUra;
    private String urlUra3;
    private String urlShare;
    private String urlStoreAndroid;
    private String urlStoreIOS;
    private Polling polling;

    /**
     * @return the base URL of the URA 1.0 server (live departures, stops, messages, vehicles)
     */
    public String getUrlUra() {
        return urlUra;
    }

    /**
     * @return the URL of the URA3 JSON server (location search, journeys)
     */
    public String getUrlUra3() {
        return urlUra3;
    }

    public String getUrlShare() {
        return urlShare;
    }

    public String getUrlStoreAndroid() {
        return urlStoreAndroid;
    }

    public String getUrlStoreIOS() {
        return urlStoreIOS;
    }

    public Polling getPolling() {
        return polling;
    }

    /**
     * Live data is polled when enabled, and streamed otherwise.
     */
    public static class Polling {

        private boolean enabled;
        private int intervalInS;

        public boolean isEnabled() {
            return enabled;
        }

        public int getIntervalInS() {
            return intervalInS;
        }
    }
}
