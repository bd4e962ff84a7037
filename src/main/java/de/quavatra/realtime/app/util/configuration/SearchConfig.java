/*
 * Holds the search settings Gson reads from the configuration file; a key absent there leaves its
 * field false or 0.
 */
package de.quavatra.realtime.app.util.configuration;

/**
 * How locations are searched.
 */
public class SearchConfig {

    private boolean addressSearchEnabled;
    private int maxNumberOfLocationAutocompleteSearchResults;

    public boolean isAddressSearchEnabled() {
        return addressSearchEnabled;
    }

    public int getMaxNumberOfLocationAutocompleteSearchResults() {
        return maxNumberOfLocationAutocompleteSearchResults;
    }
}
