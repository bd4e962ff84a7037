/*
 * Runs a journey query on a background thread shared by all instances, turns the answer into
 * JourneyWrapper items in JourneySearchResultsViewModel, and lists them below two headers: a
 * spacer whose height the parent sets, and a route line. Each search takes a number from the
 * search counter. Its answer is applied on the main thread only if no later search or cancel has
 * raised the counter and the fragment is still added. The model notifies this fragment of every
 * change, and each notification redraws the whole list. The parent fragment must implement both
 * listener interfaces, since onAttach casts it to each.
 */
package de.quavatra.realtime.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.model.bookmarks.BookmarksManager;
import de.quavatra.realtime.app.model.bookmarks.JourneySearchPreset;
import de.quavatra.realtime.app.model.journeywrapper.JourneyWrapper;
import de.quavatra.realtime.app.ura.query.Ura3JourneyQuery;
import de.quavatra.realtime.app.ura.response.data.Journey;
import de.quavatra.realtime.app.ura.response.data.JourneyResults;
import de.quavatra.realtime.app.ura.response.data.JourneyTripElement;
import de.quavatra.realtime.app.ura.response.data.PublicTransportTrip;
import de.quavatra.realtime.app.ura.response.data.UraResponseEntity;
import de.quavatra.realtime.app.util.LocationTextUtils;
import de.quavatra.realtime.app.util.OnJourneyQueryStartedListener;
import de.quavatra.realtime.app.util.TimeConversionUtils;
import de.quavatra.realtime.app.util.Ura3AppClient;
import de.quavatra.realtime.app.viewmodel.BaseAttributes;
import de.quavatra.realtime.app.viewmodel.FooterAttributes;
import de.quavatra.realtime.app.viewmodel.JourneySearchResultsViewModel;
import de.quavatra.realtime.app.viewmodel.OnListViewModelChangedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs journey queries through {@link Ura3AppClient} off the main thread and lists the journeys
 * found: times, duration, changes and lines, then a footer with the search's state. The list
 * starts with a spacer as high as the settings panel that lies over it.
 */
public class JourneySearchResultsFragment extends Fragment implements OnListViewModelChangedListener {

    /**
     * A single thread for every instance, so queries run one after another in submission order. A
     * new search waits until a running query returns, and the counter check then drops the older
     * answer.
     */
    private static final ExecutorService SEARCHES = Executors.newSingleThreadExecutor();

    /**
     * Told how the list and its searches go.
     */
    public interface JourneySearchResultsFragmentListener {

        /** The list scrolled; the distance is how far its top has moved up. */
        void onListScroll(int scrolledDistance, int scrollChange);

        /** The retry button: search again. */
        void onStartSearch();

        /** A search found its journeys. */
        void onFinishSearch();

        boolean isSwipedIn();

        Ura3JourneyQuery getSearchSettings();
    }

    private final JourneySearchResultsViewModel model = new JourneySearchResultsViewModel();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private JourneySearchResultsFragmentListener listener;
    private OnJourneyQueryStartedListener queryListener;
    private ListView journeyList;
    private View headerSpacer;
    private TextView routeText;
    private TextView outdatedNotice;
    private JourneyAdapter adapter;
    /**
     * Search generation number, only changed on the main thread. startSearch and cancelSearch both
     * raise it so that answers to earlier searches no longer match.
     */
    private int search;
    /**
     * The distance from the previous onScroll call, kept to compute the change reported to the
     * listener.
     */
    private int lastScrolledDistance;

    public static JourneySearchResultsFragment newInstance() {
        return new JourneySearchResultsFragment();
    }

    public JourneySearchResultsViewModel getModel() {
        return model;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent that lacks the interface throws ClassCastException here; a null parent simply
        // leaves both listeners null.
        listener = (JourneySearchResultsFragmentListener) getParentFragment();
        queryListener = (OnJourneyQueryStartedListener) getParentFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_journey_search_results, container, false);
        outdatedNotice = root.findViewById(R.id.outdated_notice);
        journeyList = root.findViewById(R.id.journey_list);
        headerSpacer = new View(getContext());
        // Zero high until setHeaderItemHeight gives it the height of the panel above.
        headerSpacer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Headers come before the adapter's items, so ListView position 0 is this spacer and
        // position 1 the route line.
        journeyList.addHeaderView(headerSpacer, null, false);
        routeText = (TextView) inflater.inflate(R.layout.list_item_route, journeyList, false);
        journeyList.addHeaderView(routeText, null, false);
        adapter = new JourneyAdapter();
        journeyList.setAdapter(adapter);
        journeyList.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View first = view.getChildAt(0);
                if (first == null) {
                    // not laid out yet
                    return;
                }
                // The true distance is known only while the spacer (position 0) is the first
                // child: its top is 0 or negative, e.g. a top of -120 gives 120. Past it, the
                // distance is pinned to half of Integer.MAX_VALUE. The listener then sees one jump
                // and afterwards changes of 0, which are not sent. Halving leaves room for the
                // subtraction below.
                int distance = firstVisibleItem == 0 ? -first.getTop() : Integer.MAX_VALUE / 2;
                int change = distance - lastScrolledDistance;
                lastScrolledDistance = distance;
                // Only nonzero changes are reported, so repeated callbacks at the same offset send
                // nothing.
                if (change != 0 && listener != null) {
                    listener.onListScroll(distance, change);
                }
            }
        });
        // Removed again in onDestroyView, so the model only calls back while these views exist.
        // The direct call below draws what the model already holds, e.g. after the view was
        // recreated.
        model.addOnViewModelChangedListener(this);
        onViewModelChanged();
        return root;
    }

    @Override
    public void onDestroyView() {
        model.removeOnViewModelChangedListener(this);
        super.onDestroyView();
    }

    public void setHeaderItemHeight(int height) {
        ViewGroup.LayoutParams params = headerSpacer.getLayoutParams();
        // An equal height is skipped to avoid a needless layout pass when the parent calls this
        // repeatedly.
        if (params.height != height) {
            params.height = height;
            headerSpacer.setLayoutParams(params);
        }
    }

    public boolean isHeaderItemVisible() {
        // Position 0 is the spacer header, not the first journey.
        return journeyList.getFirstVisiblePosition() == 0;
    }

    public void scrollToTop() {
        // Selecting position 0, the spacer, shows the list from its very top.
        journeyList.setSelection(0);
    }

    /**
     * Starts the query; a running search is dropped.
     */
    public void startSearch(final Ura3JourneyQuery query) {
        // Increment, then capture: this is the search's number, and any later startSearch or
        // cancelSearch makes it stale.
        final int thisSearch = ++search;
        model.setLastSearchSettings(query);
        hideOutdatedNotice();
        model.setFooter(new FooterAttributes(getString(R.string.searching), true, false));
        // getContext() is dereferenced here, so startSearch needs the fragment attached.
        final Ura3AppClient client = new Ura3AppClient(getContext().getApplicationContext());
        client.setQuery(query, null);
        SEARCHES.execute(() -> {
            // Blocking query on the SEARCHES thread. The result is posted back because the model
            // and views are only touched on the main thread.
            final UraResponseEntity response = client.startOneTimeQueryWithResults();
            mainHandler.post(() -> {
                // Dropped if a newer search or a cancel came in since, or the fragment was
                // removed. E.g. search 3 answering after cancelSearch raised the counter to 4 is
                // ignored.
                if (thisSearch == search && isAdded()) {
                    onSearchAnswered(query, response);
                }
            });
        });
    }

    private void onSearchAnswered(Ura3JourneyQuery query, UraResponseEntity response) {
        // Any answer that is not JourneyResults, null included, counts as a failure and shows the
        // retry button.
        if (!(response instanceof JourneyResults)) {
            model.setFooter(new FooterAttributes(getString(R.string.search_failed), false, true));
            // On failure queryListener is told the query ended; on success listener.onFinishSearch
            // is called instead.
            queryListener.onQueryFinished();
            return;
        }
        List<JourneyWrapper> found = new ArrayList<>();
        for (Journey journey : ((JourneyResults) response).getResultList()) {
            JourneyWrapper wrapper = JourneyWrapper.getJourneyWrapperForJourney(journey);
            // Journeys that JourneyWrapper returns null for are skipped and not counted.
            if (wrapper != null) {
                found.add(wrapper);
            }
        }
        model.setJourneys(found);
        // Footer flags: no progress bar, retry only when nothing was found. E.g. 3 journeys give
        // the journeys_found plural with 3 and no retry; 0 gives no_journeys_found with retry.
        model.setFooter(new FooterAttributes(found.isEmpty() ? getString(R.string.no_journeys_found)
                : getResources().getQuantityString(R.plurals.journeys_found, found.size(), found.size()), false, found.isEmpty()));
        // Only answered searches enter the history, empty results included; failed, stale and
        // cancelled ones do not.
        BookmarksManager.getManager().addSearchPreset(new JourneySearchPreset(query.getStart(), query.getDestination()));
        listener.onFinishSearch();
        // Jumps to the top only while the screen is swiped in.
        if (listener.isSwipedIn()) {
            scrollToTop();
        }
    }

    public void cancelSearch() {
        // Makes the running search's number stale so its answer is dropped on arrival; the query
        // itself keeps running on SEARCHES.
        search++;
        model.setFooter(new FooterAttributes(getString(R.string.search_cancelled), false, true));
        queryListener.onQueryFinished();
    }

    public void changeSortingMode(String sortingMode) {
        model.sort(sortingMode);
    }

    /**
     * Shows that the listed journeys no longer answer the settings.
     */
    public void onQuerySettingsChange(Ura3JourneyQuery query) {
        // Needs listed journeys and an earlier search, and compares with Ura3JourneyQuery.equals.
        // This only ever shows the notice: changing the settings back does not hide it;
        // startSearch does.
        if (model.getJourneyCount() > 0 && model.getLastSearchSettings() != null && !model.getLastSearchSettings().equals(query)) {
            outdatedNotice.setVisibility(View.VISIBLE);
        }
    }

    public void hideOutdatedNotice() {
        outdatedNotice.setVisibility(View.GONE);
    }

    /**
     * Redraws the list and marks it outdated when its first journey has left.
     */
    public void onSwipeIn() {
        List<JourneyWrapper> journeys = model.getJourneys();
        // Only the first journey in the model's current order is checked against the clock.
        if (!journeys.isEmpty() && journeys.get(0).getStartTimeInUnixEpochMillis() < System.currentTimeMillis()) {
            outdatedNotice.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops a fling when the screen leaves.
     */
    public void onSwipeOut() {
        // A zero-distance smooth scroll replaces any running fling, which stops it.
        journeyList.smoothScrollBy(0, 0);
    }

    public String onReportError() {
        // results_report with the journey count, then each journey's uuid after a space, then a
        // newline. E.g. two journeys give the count line followed by " uuid1 uuid2\n".
        StringBuilder report = new StringBuilder(getString(R.string.results_report, model.getJourneyCount()));
        for (JourneyWrapper journey : model.getJourneys()) {
            report.append(' ').append(journey.getUuid());
        }
        return report.append('\n').toString();
    }

    @Override
    public void onViewModelChanged() {
        // While either end is missing, the route line keeps its previous text.
        if (model.getStart() != null && model.getDestination() != null) {
            routeText.setText(getString(R.string.route_format, LocationTextUtils.getDescriptionText(model.getStart()),
                    LocationTextUtils.getDescriptionText(model.getDestination())));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChanged(int position, String payload) {
        // Item-level notifications still redraw the whole list, since BaseAdapter only offers a
        // full refresh.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount, String payload) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount, String payload) {
        adapter.notifyDataSetChanged();
    }

    private class JourneyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The model's items, which can include the footer (see getItemViewType); ListView adds
            // the two headers on top of this count.
            return model.getItemCount();
        }

        @Override
        public BaseAttributes getItem(int position) {
            return model.getItemAttributes(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, and stable ids are not declared.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two types, so ListView only hands back footer views for footers and journey views
            // for journeys; getView relies on this when it reuses the given view.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return model.getItemType(position) == FooterAttributes.FOOTER_TYPE ? 1 : 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            BaseAttributes item = getItem(position);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The branch tests the item itself and must agree with getItemViewType, or a recycled
            // view of the wrong layout would be reused.
            if (item instanceof FooterAttributes) {
                FooterAttributes footer = (FooterAttributes) item;
                view = view != null ? view : inflater.inflate(R.layout.list_item_footer, parent, false);
                view.findViewById(R.id.footer_progress).setVisibility(footer.isProgressBarVisible ? View.VISIBLE : View.GONE);
                ((TextView) view.findViewById(R.id.footer_text)).setText(footer.statusText);
                View retry = view.findViewById(R.id.footer_retry);
                retry.setVisibility(footer.isRetryButtonVisible ? View.VISIBLE : View.GONE);
                // Set on every bind because a recycled view keeps its old listener; the retry is
                // only clickable while visible.
                retry.setOnClickListener(v -> listener.onStartSearch());
                return view;
            }
            // Every non-footer item is taken as JourneyAttributes; any other type throws
            // ClassCastException.
            JourneyWrapper journey = ((JourneySearchResultsViewModel.JourneyAttributes) item).journey;
            view = view != null ? view : inflater.inflate(R.layout.list_item_journey, parent, false);
            Context context = parent.getContext();
            ((TextView) view.findViewById(R.id.journey_times)).setText(getString(R.string.journey_times,
                    TimeConversionUtils.convertTimeInMillisToString(context, journey.getStartTimeInUnixEpochMillis()),
                    TimeConversionUtils.convertTimeInMillisToString(context, journey.getEndTimeInUnixEpochMillis())));
            ((TextView) view.findViewById(R.id.journey_summary)).setText(getString(R.string.journey_summary,
                    journey.getTotalDurationInFullMin(),
                    getResources().getQuantityString(R.plurals.changes, journey.getNumberOfChanges(), journey.getNumberOfChanges())));
            StringBuilder lines = new StringBuilder();
            for (JourneyTripElement element : journey.getTripElements()) {
                // Legs are joined by " › ". Public transport trips show their line name, and every
                // other element shows the walk text. E.g. bus 12, a walk, then tram 4 give "12 ›
                // walk › 4".
                lines.append(lines.length() > 0 ? " \u203A " : "").append(element instanceof PublicTransportTrip
                        ? ((PublicTransportTrip) element).getLineName() : getString(R.string.walk));
            }
            ((TextView) view.findViewById(R.id.journey_lines)).setText(lines);
            return view;
        }
    }
}
