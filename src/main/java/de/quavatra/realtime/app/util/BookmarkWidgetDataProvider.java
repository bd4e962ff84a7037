package de.quavatra.realtime.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.model.Predicate;
import de.quavatra.realtime.app.model.StopPointFilterSetting;
import de.quavatra.realtime.app.model.WidgetRow;
import de.quavatra.realtime.app.model.bookmarks.BookmarksManager;
import de.quavatra.realtime.app.ura.response.UraFlexibleMessageResponse;
import de.quavatra.realtime.app.ura.response.UraPredictionResponse;
import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;
import de.quavatra.realtime.app.util.configuration.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class provides fetching data for all bookmarks.
 */
public class BookmarkWidgetDataProvider implements UraWidgetMessageResponseProvider.MessageProviderListener,
        UraWidgetPredictionResponseProvider.PredictionsProviderListener {
    /**
     * Gathers prediction and message results for each selected stop, builds the widget rows and
     * hands them to the listener once every stop has answered both queries.
     */
    private static String TAG = BookmarkWidgetDataProvider.class.getName();

    /**
     * The list of current widget rows.
     */
    public static ArrayList<WidgetRow> widgetRows = new ArrayList<WidgetRow>();
    
    /**
     * A new list of widget rows which will build and use for setting widgetRows.
     */
    private ArrayList<WidgetRow> newWidgetRows = new ArrayList<WidgetRow>();
    
    private List<UraStopInformationResponse> stopPoints = new ArrayList<UraStopInformationResponse>();
    
    private BookmarkWidgetDataProviderListener listener;

    /**
     * Counting of stops for which data are fetching, to clear widgetRows when all requests complete.
     */
    private int numberOfProcessedStops = 0;
    
    /**
     * Counting of stops for which data are fetching plus stop messages, to check if all requests complete.
     * Some stops which are bookmarked can have no messages.
     */
    private int numberOfProcessedStopsMessage = 0;
    
    /**
     * Message texts by stop id; several messages of one stop are joined by blank lines.
     */
    private HashMap<String, String> messages = new HashMap<String, String>();
    
    /**
     * It is a list of filters which are set by user in settings and are applicable to bookmarks
     */
    private HashMap<String, Collection<StopPointFilterSetting>> userFilters = new HashMap<String, Collection<StopPointFilterSetting>>();
    
    /**
     * Whether a filter is applied, by stop id
     */
    private HashMap<String, Boolean> activeFilters = new HashMap<String, Boolean>();

	private final Context context;
    
    public BookmarkWidgetDataProvider(Context context) {
		this.context = context;
	}
    
    @Override
    public void onUpdateDisplayedMessages(UraStopInformationResponse uraStopInfo,
            ArrayList<UraFlexibleMessageResponse> flexibleMessages) {
        numberOfProcessedStopsMessage++;
        for (UraFlexibleMessageResponse message : flexibleMessages) {
            String text = message.getMessageText();
            String key = uraStopInfo.getStopId(); 
            if (messages.containsKey(key)) {
                text = messages.get(key) + "\n\n" + text;
            }
            messages.put(key, text);
        }
        // Message texts go onto the header rows only after every stop has answered, since a header
        // may still be waiting for its messages until then.
        if (numberOfProcessedStopsMessage == stopPoints.size()) {
            for (WidgetRow row : newWidgetRows) {
                // Header rows carry their UraStopInformationResponse as tag, which the cast
                // depends on.
                if (row.getTag() != null && row.getType() == WidgetRow.RowType.HEADER 
                        && messages.containsKey(((UraStopInformationResponse)row.getTag()).getStopId())) {
                    row.setSecondaryInfo(messages.get(((UraStopInformationResponse)row.getTag()).getStopId()));
                }
            }
            // Predictions and messages can arrive in any order, so whichever callback completes
            // last publishes the rows and resets the counters and messages for the next fetch.
            if (numberOfProcessedStops == stopPoints.size()) {
                widgetRows = new ArrayList<WidgetRow>(newWidgetRows);
                newWidgetRows.clear();
                // setListener must be called before any callback arrives.
                listener.onDataReady(widgetRows);
                numberOfProcessedStopsMessage = 0;
                numberOfProcessedStops = 0;
                messages = new HashMap<String, String>();
            }
        }
    }

    public void setListener(BookmarkWidgetDataProviderListener listener) {
        this.listener = listener;
    }

    /**
     * @return List of UraStopInformationResponse represent stops which are added by user to bookmark manager and 
     * are chosen by user in settings to be display in widget
     */
	public List<UraStopInformationResponse> getSelectedStopPoints() {
		BookmarksManager bookmarksManager = BookmarksManager.getManager();
		List<UraStopInformationResponse> bookmarkStopPoints = bookmarksManager.getStopPoints();
		List<UraStopInformationResponse> retVisibleStops = new ArrayList<UraStopInformationResponse>(bookmarkStopPoints);

		if (context == null) {
			return retVisibleStops;
		}
		
		// The following preference setting contains the stop ids of the visible
		// bookmarks which have been chosen by the user
		Set<String> visibleBookmarksPrefSet;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		visibleBookmarksPrefSet = prefs.getStringSet(context
				.getString(R.string.pref_widget_visible_stops_key), Collections.<String>emptySet());
		
		String[] selectedStops = visibleBookmarksPrefSet.toArray(new String[0]);
		for (int i = 0; i < bookmarkStopPoints.size(); i++) {
			boolean found = false;
			for (String selectedStopId : selectedStops) {
				if (bookmarkStopPoints.get(i).getStopId().equals(selectedStopId)) {
					found = true;
					break;
				}
			}
			if (!found) {
				// Removes the first entry equal to this bookmark, so the result keeps the bookmark
				// order.
				retVisibleStops.remove(bookmarkStopPoints.get(i));
			}
		}
		return retVisibleStops;
	}
	
    /**
     * Start fetching data for stops
     * 
     * @param list the stops to fetch data for
     */
    public void startFetchingDataForStops(List<UraStopInformationResponse> list) {
    	if (Log.D) {
            Log.d(TAG, "startFetchingDataForStops()");
        }

    	stopPoints = list;
    	// A round that ended in a failure left its counts, messages and rows behind; each round
    	// starts from none.
    	numberOfProcessedStops = 0;
    	numberOfProcessedStopsMessage = 0;
    	messages = new HashMap<String, String>();
    	newWidgetRows.clear();
    	
    	BookmarksManager bookmarkManager = BookmarksManager.getManager();
        for (UraStopInformationResponse stopInfo : stopPoints) {
        	String stopPointId = stopInfo.getStopId();
        	
        	HashSet<StopPointFilterSetting> userFiltersList = bookmarkManager.getFiltersForStopPoint(stopPointId);
        	boolean useFilterInWidget = PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean(
							context.getString(R.string.pref_use_filter_in_widget),
							Configuration.getConfiguration().getWidget().getUseFilterInWidget());
			// A filter is used only when the bookmark is filtered and the widget setting allows
			// it; that setting defaults to the widget configuration.
			boolean isApplyFilter = bookmarkManager.isFiltered(stopPointId)
					&& useFilterInWidget;
        	activeFilters.put(stopPointId, isApplyFilter);
        	
            UraWidgetPredictionResponseProvider provider = new UraWidgetPredictionResponseProvider(context);
            if (isApplyFilter && userFilters != null && userFiltersList != null) {
            	FilterSettingsPredicate predicate = new FilterSettingsPredicate(new ArrayList<StopPointFilterSetting>(userFiltersList));
                provider.setFilter(predicate, stopPointId);
            } else {
                provider.setFilter(UraPredictionsResponseProvider.TRIVIAL_POSITIVE_FILTER, stopPointId);
            }

        	// The header row is added before fetching so getStopIndex can find it when the
        	// predictions arrive.
        	WidgetRow row = WidgetHelper.createStopRow(stopInfo);
        	row.setIsFiltered(isApplyFilter);
            newWidgetRows.add(row);
            
            provider.setListener(this);
            provider.startFetchingData(stopInfo);

            UraWidgetMessageResponseProvider msgProvider = new UraWidgetMessageResponseProvider(context);
            msgProvider.setListener(this);
            msgProvider.startFetchingData(stopInfo);
        }
    }

    @Override
    public void didFinishProcessingUraQuery(UraStopInformationResponse uraStopInfo,
            ArrayList<UraPredictionResponse> uraPredictions) {
        if (Log.D) {
            Log.d(TAG, "didFinishProcessingUraQuery()");
        }
        numberOfProcessedStops++;
        
        // Predictions are placed directly after the stop header, in the order received, e.g.
        // header at 2 with three predictions fills 3 to 5.
        int i = getStopIndex(uraStopInfo);
        
        if (uraPredictions.size() == 0) {
            Resources res = context.getResources();
            String contentText = res.getString(R.string.no_departures_in_preview_window_short, String
                    .valueOf(Configuration.getConfiguration().getAppearance().getPreviewWindowInMin()));
            WidgetRow row = WidgetHelper.createFooterRow(contentText);
            // With no predictions, a footer naming the preview window takes their place under the
            // header.
            newWidgetRows.add(i + 1, row);
        }

        for (int j = 0; j < uraPredictions.size(); j++) {
            UraPredictionResponse prediction = uraPredictions.get(j);
            WidgetRow row = WidgetHelper.createPredictionRow(context, prediction);
            newWidgetRows.add(j + i + 1, row);
        }
        
        if (numberOfProcessedStops == stopPoints.size()
                && numberOfProcessedStopsMessage == stopPoints.size()) {
            widgetRows = new ArrayList<WidgetRow>(newWidgetRows);
            newWidgetRows.clear();
            listener.onDataReady(widgetRows);
            numberOfProcessedStops = 0;
            numberOfProcessedStopsMessage = 0;
            messages = new HashMap<String, String>();
        }
    }
    
    
    /**
     * Matches by stop id against the stop that a header row holds as tag, so stops with the same
     * name keep their own headers. A return of -1 makes the caller insert at the top.
     */
    private int getStopIndex(UraStopInformationResponse stopInfo) {
    	for (int j = 0; j < newWidgetRows.size(); j++) {
            WidgetRow row = newWidgetRows.get(j);
            if (row.getType() == WidgetRow.RowType.HEADER
                    && ((UraStopInformationResponse) row.getTag()).getStopId().equals(stopInfo.getStopId())) {
                return j;
            }
        }
        return -1;
    }
    
    @Override
    public void didFailWithNoResponse() {
        // Publishes an empty row list before telling the listener about the failure.
        newWidgetRows.clear();
        widgetRows = new ArrayList<WidgetRow>(newWidgetRows);
        listener.onFailWithNoResponse();
    }

    @Override
    public void didFailWithNoInternetConnection() {
        newWidgetRows.clear();
        widgetRows = new ArrayList<WidgetRow>(newWidgetRows);
        listener.onFailWithNoInternetConnection();
    }

    /**
     * A simple callback which is called when all data fetching for stops is done and the fetched data are ready to be consumed.
     */
    public interface BookmarkWidgetDataProviderListener {
        public void onDataReady(ArrayList<WidgetRow> rows);

        public void onFailWithNoResponse();

        public void onFailWithNoInternetConnection();
    }
    
	/**
	 * This Predicate class compares elements according to user's active filters
	 */
	class FilterSettingsPredicate implements Predicate<UraPredictionResponse> {

		private ArrayList<StopPointFilterSetting> settings;

		private FilterSettingsPredicate(ArrayList<StopPointFilterSetting> settings) {
			super();
			this.settings = settings;
		}

		/**
		 * The first setting with the same line and destination decides. Predictions that match no
		 * setting are kept.
		 */
		public boolean apply(UraPredictionResponse prediction) {
			for (StopPointFilterSetting lineFilterSetting : settings) {
				if (lineFilterSetting.getLineName().equals(prediction.getLineName())
						&& lineFilterSetting.getDestinationText().equals(prediction.getDestinationText())) {
					return lineFilterSetting.isOn();
				}
			}
			return true;
		}
	}
}
