/*
 * Exercises the bookmark widget against a TransitServer. Stops are bookmarked, the widget provider
 * is sent the broadcasts the system would send, and the update service it starts is run by hand.
 * The test then checks the rows BookmarkWidgetDataProvider publishes in its static widgetRows
 * list, the remote views built from them and the activities a tap opens. setUp has Robolectric's
 * widget manager create one widget whose view the assertions read. Other tests drive the data
 * provider directly through fetch, to check filtering, grouping by stop and a fetch after a failed
 * one.
 */
package de.quavatra.realtime.app.widget;

import static de.quavatra.realtime.app.ServerTestSupport.idleFor;
import static de.quavatra.realtime.app.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.ServerTestSupport;
import de.quavatra.realtime.app.activity.SettingsActivity;
import de.quavatra.realtime.app.activity.StopPointActivity;
import de.quavatra.realtime.app.contentprovider.BookmarkWidgetProvider;
import de.quavatra.realtime.app.model.StopPointFilterSetting;
import de.quavatra.realtime.app.model.WidgetRow;
import de.quavatra.realtime.app.model.bookmarks.BookmarksManager;
import de.quavatra.realtime.app.service.BookmarkWidgetUpdateService;
import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;
import de.quavatra.realtime.app.util.BookmarkWidgetDataProvider;
import de.quavatra.realtime.app.util.WidgetHelper;
import de.quavatra.realtime.app.viewmodel.BookmarkRemoteViewsServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class BookmarkWidgetTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final BookmarksManager bookmarks = BookmarksManager.getManager();
    private ShadowAppWidgetManager widgets;
    private TransitServer server;
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Creating the widget inflates widget_bookmark for BookmarkWidgetProvider; the id is how
        // widgetMessage and the list lookups find that view.
        widgetId = widgets.createWidget(BookmarkWidgetProvider.class, R.layout.widget_bookmark);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Besides the id it fills name, towards and indicator; the name is what the header rows and
     * the opened activity show.
     */
    private static UraStopInformationResponse stop(String id, String name) {
        UraStopInformationResponse stop = new UraStopInformationResponse();
        stop.setStopId(id);
        stop.setStopPointName(name);
        stop.setTowards("Somewhere");
        stop.setStopPointIndicator("A");
        return stop;
    }

    /** Runs the update service the way the system would for the intent the app started. */
    private BookmarkWidgetUpdateService runStartedUpdateService() {
        // getNextStartedService takes the next intent off Robolectric's record of started
        // services, so each call consumes one start; the class check fails if some other service
        // was started.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(BookmarkWidgetUpdateService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(BookmarkWidgetUpdateService.class, started).create().startCommand(0, 1).get();
    }

    private String widgetMessage() {
        TextView message = widgets.getViewFor(widgetId).findViewById(R.id.widget_message);
        // A hidden message view reads as null, so an absent message is told apart from empty text.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    private View rowView(BookmarkRemoteViewsServiceFactory factory, int position) {
        // getViewAt yields RemoteViews; applying them to a throwaway FrameLayout parent inflates
        // real views whose children can be inspected.
        return factory.getViewAt(position).apply(context, new FrameLayout(context));
    }

    @Test
    public void showsEachBookmarkedStopWithItsDeparturesAndOpensItOnTap() throws Exception {
        bookmarks.addStopPoint(stop("1001", "Central Station"));
        bookmarks.addStopPoint(stop("6001", "Depot"));
        // Sent by hand as the system would when a widget is enabled; the provider reacts by
        // starting the update service that the next lines pick up.
        new BookmarkWidgetProvider().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        // widgetRows is static and outlives each fetch and each test, so it is emptied first;
        // otherwise the wait below could end on rows from an earlier run.
        BookmarkWidgetDataProvider.widgetRows.clear();
        BookmarkWidgetUpdateService service = runStartedUpdateService();
        // the job runs until the fetched rows are there
        assertFalse(shadowOf(service).isStoppedBySelf());
        waitFor(() -> !BookmarkWidgetDataProvider.widgetRows.isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());

        List<String> rows = new ArrayList<>();
        for (WidgetRow row : BookmarkWidgetDataProvider.widgetRows) {
            // Reduces each row to its type, primary info and, when present, icon text, for one
            // list comparison.
            rows.add(row.getType() + " " + row.getPrimaryInfo() + (row.getIconText() != null ? " " + row.getIconText() : ""));
        }
        assertEquals(List.of("HEADER Central Station", "BODY Harbour 5", "BODY Harbour 5", "BODY Harbour 5",
                "HEADER Depot", "FOOTER No departures in the next 60 min"), rows);
        // The header's secondary info carries the stop's message, the same text the live-data
        // tests expect for stop 1001.
        assertEquals("Lift to platform A out of order", BookmarkWidgetDataProvider.widgetRows.get(0).getSecondaryInfo());
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.listView).getVisibility());

        BookmarkRemoteViewsServiceFactory factory = new BookmarkRemoteViewsServiceFactory(context, new Intent());
        assertEquals(6, factory.getCount());
        View header = rowView(factory, 0);
        assertEquals("Central Station", ((TextView) header.findViewById(R.id.primaryTextView)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.MessageIcon).getVisibility());
        View departure = rowView(factory, 1);
        assertEquals("5", ((TextView) departure.findViewById(R.id.iconTextView)).getText().toString());
        assertFalse(((TextView) departure.findViewById(R.id.secondaryTextView)).getText().toString().isEmpty());

        // the list has the click template, and a tap sends it filled with the row's stop
        AdapterView<?> list = widgets.getViewFor(widgetId).findViewById(R.id.listView);
        // The tap is imitated by sending the provider the STOP_POINT_INFO broadcast with the id
        // and name of the stop held in the tag of the Depot header at index 4.
        assertNotNull(list.getOnItemClickListener());
        UraStopInformationResponse tapped = (UraStopInformationResponse) BookmarkWidgetDataProvider.widgetRows.get(4).getTag();
        new BookmarkWidgetProvider().onReceive(context, new Intent(BookmarkWidgetProvider.STOP_POINT_INFO)
                .putExtra(BookmarkWidgetProvider.STOPPOINT_ID, tapped.getStopId())
                .putExtra(BookmarkWidgetProvider.STOPPOINT_NAME, tapped.getStopPointName()));
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(StopPointActivity.class.getName(), opened.getComponent().getClassName());
        // Starting the activity with that intent must show Depot, so the name travels through the
        // extras.
        StopPointActivity activity = Robolectric.buildActivity(StopPointActivity.class, opened).setup().get();
        assertEquals("Depot", ((TextView) activity.findViewById(R.id.stop_point_name)).getText().toString());
    }

    private final List<List<WidgetRow>> results = new ArrayList<>();
    private final BookmarkWidgetDataProvider provider = new BookmarkWidgetDataProvider(context);
    private boolean failed;

    /** The rows that a fetch of the data provider publishes for the stops; a test's fetches share the provider. */
    private List<WidgetRow> fetch(List<UraStopInformationResponse> stops) throws InterruptedException {
        // Each call resets the collected rows and the failure flag and installs a new listener, so
        // an earlier fetch on the shared provider cannot satisfy this wait; only the first
        // published list is returned, and null after a failure.
        results.clear();
        failed = false;
        provider.setListener(new BookmarkWidgetDataProvider.BookmarkWidgetDataProviderListener() {
            public void onDataReady(ArrayList<WidgetRow> rows) {
                results.add(rows);
            }

            public void onFailWithNoResponse() {
                failed = true;
            }

            public void onFailWithNoInternetConnection() {
            }
        });
        provider.startFetchingDataForStops(stops);
        waitFor(() -> results.size() == 1 || failed);
        return results.isEmpty() ? null : results.get(0);
    }

    @Test
    public void appliesAStopsFilterWhenTheSettingAllows() throws Exception {
        Set<StopPointFilterSetting> filters = new HashSet<>();
        filters.add(new StopPointFilterSetting("5", "Harbour", false));
        bookmarks.setFiltersForStopPoint("1001", new HashSet<>(filters));
        List<UraStopInformationResponse> stops = List.of(stop("1001", "Central Station"));
        List<WidgetRow> rows = fetch(stops);
        // With the filter applied all three departures are dropped, leaving the header, marked as
        // filtered, and a footer.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).getIsFiltered());
        assertEquals(WidgetRow.RowType.FOOTER, rows.get(1).getType());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_use_filter_in_widget), false).commit();
        // With the widget told not to use filters, the header and the three departures come back:
        // four rows.
        assertEquals(4, fetch(stops).size());
    }

    @Test
    public void putsTheDeparturesOfSameNamedStopsUnderTheirOwnHeaders() throws Exception {
        List<String> rows = new ArrayList<>();
        // Two stops sharing a name must not be merged: each row's tag is its own stop, and the
        // rows group under their own headers in the order the stops were given.
        for (WidgetRow row : fetch(List.of(stop("1001", "Central Station"), stop("1002", "Central Station")))) {
            rows.add(row.getType() + " " + ((UraStopInformationResponse) row.getTag()).getStopId());
        }
        assertEquals(List.of("HEADER 1001", "BODY 1001", "BODY 1001", "BODY 1001",
                "HEADER 1002", "BODY 1002", "BODY 1002", "BODY 1002"), rows);
    }

    @Test
    public void aFetchAfterOneThatFailedPublishesItsRows() throws Exception {
        // a stop that the server does not know answers nothing
        assertEquals(null, fetch(List.of(stop("1001", "Central Station"), stop("9999", "Nowhere"))));
        // Idles for 500 ms after the failure; the next fetch on the same provider must still
        // publish its four rows, the header and three departures.
        idleFor(500);
        assertEquals(4, fetch(List.of(stop("1001", "Central Station"))).size());
    }

    @Test
    public void tellsWhenNoStopIsBookmarkedOrSelectedAndOpensTheSettings() {
        // With nothing bookmarked, an immediate refresh starts the update service, which shows the
        // no-bookmarks message in the widget.
        WidgetHelper.immediateRefresh(context);
        runStartedUpdateService();
        assertEquals(context.getString(R.string.no_bookmarks_footer), widgetMessage());

        bookmarks.addStopPoint(stop("1001", "Central Station"));
        // One stop is bookmarked but an empty list of visible stops is set, so the widget reports
        // that no stop is selected.
        WidgetHelper.editWidgetVisibleStops(context, List.of());
        WidgetHelper.immediateRefresh(context);
        runStartedUpdateService();
        assertEquals(context.getString(R.string.no_selected_stop_widget_message), widgetMessage());

        // The settings action broadcast must start SettingsActivity, and that activity must set up
        // from the intent without error.
        new BookmarkWidgetProvider().onReceive(context, new Intent(WidgetHelper.LAUNCH_SETTINGS_ACTION));
        Intent settings = shadowOf(context).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(SettingsActivity.class, settings).setup().get());
    }
}
