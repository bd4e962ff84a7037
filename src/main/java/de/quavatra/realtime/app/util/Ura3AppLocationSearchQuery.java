/*
 * Builds the request URL of a location search from a search text and a result limit, both set
 * beforehand, passing the text through UraQueryMessageUtils.encodeMessage and appending the limit
 * unchanged.
 */
package de.quavatra.realtime.app.util;

import de.quavatra.realtime.app.ura.query.Ura3Query;
import de.quavatra.realtime.app.ura.util.UraQueryMessageUtils;

import java.io.UnsupportedEncodingException;

/**
 * Searches the locations whose names match a text: baseUrl/locations?searchText=...&amp;maxResults=n.
 */
public class Ura3AppLocationSearchQuery implements Ura3Query {

    private String searchText = "";
    /**
     * Never set means 0, which goes into the URL as maxResults=0.
     */
    private int maxNumberOfResults;

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setMaxNumberOfResults(int maxNumberOfResults) {
        this.maxNumberOfResults = maxNumberOfResults;
    }

    @Override
    public String toRequestUrl(String baseUrl) throws UnsupportedEncodingException {
        // The URL reflects the fields at call time, so both setters must run first; a base of /api
        // with limit 5 gives /api/locations?searchText=<encoded text>&maxResults=5.
        return baseUrl + "/locations?searchText=" + UraQueryMessageUtils.encodeMessage(searchText)
                + "&maxResults=" + maxNumberOfResults;
    }
}
