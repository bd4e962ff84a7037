package de.quavatra.realtime.app.ura.response.adapter;

import de.quavatra.realtime.app.ura.response.data.JourneyResults;
import de.quavatra.realtime.app.ura.response.data.LocationResults;
import de.quavatra.realtime.app.ura.response.data.SearchResults;

import java.util.Map;

/**
 * Reads "LocationResults" as LocationResults, "JourneyResults" and "JourneyAlternativeResults" as
 * JourneyResults (the type tells which), so each list holds its kind of entity.
 */
@SuppressWarnings("rawtypes")
public class SearchResultAdapter extends TypedAdapter<SearchResults> {

    public SearchResultAdapter() {
        super(SearchResults.class, "SearchResults", Map.of(
                "LocationResults", LocationResults.class,
                "JourneyResults", JourneyResults.class,
                "JourneyAlternativeResults", JourneyResults.class));
    }
}
