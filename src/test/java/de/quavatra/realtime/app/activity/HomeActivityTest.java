/*
 * Drives the home screen's journey search under Robolectric against a TransitServer started before
 * each test and stopped after it. Covered are setting start and destination, searching, rerunning
 * a search from the history, turning the current position into an address, toolbar and
 * recent-suggestion queries, and the stop-data check at launch. Each setup clears the recorded
 * jobs, gives the geocoder no results, builds HomeActivity and finds the journey search fragment,
 * whose child fragments hold the settings, results and history. Answers arrive asynchronously, so
 * tests poll with waitFor until the results model, a field or a toast changes.
 */
package de.quavatra.realtime.app.activity;

import static de.quavatra.realtime.app.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.support.v4.widget.CursorAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.ServerTestSupport;
import de.quavatra.realtime.app.contentprovider.SearchSuggestionContentProvider;
import de.quavatra.realtime.app.fragment.JourneySearchFragment;
import de.quavatra.realtime.app.fragment.JourneySearchHistoryFragment;
import de.quavatra.realtime.app.fragment.JourneySearchResultsFragment;
import de.quavatra.realtime.app.fragment.JourneySearchSettingsFragment;
import de.quavatra.realtime.app.model.bookmarks.BookmarksManager;
import de.quavatra.realtime.app.service.FetchAddressIntentService;
import de.quavatra.realtime.app.service.StaticMapDataBaseUpdater;
import de.quavatra.realtime.app.service.StaticMapDataBaseUpdaterFacade;
import de.quavatra.realtime.app.ura.response.Ura3GsonResponseParser;
import de.quavatra.realtime.app.ura.response.data.Address;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.data.StopPoint;
import de.quavatra.realtime.app.util.GeocoderUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.TransitServer;

/**
 * Registering the recording shadow below lets tests reach work that JobIntentService queues,
 * instead of having it only scheduled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeActivityTest.RecordingJobScheduler.class)
public class HomeActivityTest {

    /** Keeps the work that JobIntentService enqueues, so that a test can run it as the system would. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so it outlives each activity; setUp clears it so that counts start at zero in
         * every test.
         */
        static final List<Intent> WORK = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // The intent is stored before the base shadow handles the job, so a test can later
            // pass it straight to the service's onHandleWork.
            WORK.add(work.getIntent());
            return super.enqueue(job, work);
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private TransitServer server;
    private HomeActivity activity;
    private JourneySearchFragment journeySearch;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer();
        RecordingJobScheduler.WORK.clear();
        // By default the geocoder finds nothing, so an address appears only in tests that set
        // results of their own.
        shadowOf(GeocoderUtils.getInstance().getGeocoder(context)).setFromLocation(List.of());
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the work posted while the activity was set up run before its fragments are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        journeySearch = (JourneySearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home_content);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Unchecked: the type the caller expects decides T, so a wrong container id shows up as a
     * ClassCastException where the result is used.
     */
    private <T> T child(int containerId) {
        @SuppressWarnings("unchecked")
        T fragment = (T) journeySearch.getChildFragmentManager().findFragmentById(containerId);
        return fragment;
    }

    private JourneySearchSettingsFragment settings() {
        return child(R.id.fragment_journey_settings);
    }

    private JourneySearchResultsFragment results() {
        return child(R.id.fragment_journey_selection);
    }

    private static Location position(double latitude, double longitude) {
        Location location = new Location();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Every search in these tests expects three journeys; polling the count keeps assertions from
     * reading the model before the answer arrives.
     */
    private void searchAndWaitForJourneys() throws InterruptedException {
        activity.findViewById(R.id.search_button).performClick();
        waitFor(() -> results().getModel().getJourneyCount() == 3);
    }

    @Test
    public void searchesJourneysKeepsTheSearchInTheHistoryAndRunsItAgainFromThere() throws Exception {
        Address start = new Address();
        start.setStreetName("Lake Road");
        start.setLatitude(50.7770);
        start.setLongitude(6.0920);
        settings().setStartLocation(start, true);
        settings().setDestinationLocation(position(50.7797, 6.0710), true);
        searchAndWaitForJourneys();
        // no current position is known, and the results still name the searched start
        assertEquals(start, results().getModel().getStart());
        ListView journeys = results().getView().findViewById(R.id.journey_list);
        // Six rows: the model holds three journeys and one footer, so two more rows come from the
        // list beside the model's items.
        assertEquals(2 + 3 + 1, journeys.getAdapter().getCount());
        // The search is stored as a preset, and that preset is the single entry the history list
        // shows next.
        assertEquals(1, BookmarksManager.getManager().getSearchPresets().size());

        activity.findViewById(R.id.history_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JourneySearchHistoryFragment history = child(R.id.fragment_search_history);
        ListView historyList = history.getView().findViewById(R.id.history_list);
        assertEquals(1, historyList.getAdapter().getCount());

        // The start is changed before the history entry is picked, so the assertion below proves
        // the entry restores its own start rather than reading the field.
        settings().setStartLocation(position(50.70, 6.00), false);
        historyList.performItemClick(null, 0, 0);
        waitFor(() -> results().getModel().getJourneyCount() == 3);
        assertEquals(start, results().getModel().getLastSearchSettings().getStart());
    }

    @Test
    public void myLocationNeedsAKnownPositionWhoseAddressFillsTheBaseJourney() throws Exception {
        settings().setDestinationLocation(position(50.7797, 6.0710), true);
        // Choosing my location while no position is known must stop the search and show the no-GPS
        // dialog.
        activity.findViewById(R.id.my_location_start).performClick();
        activity.findViewById(R.id.search_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_gps_title), shadowOf(dialog).getTitle().toString());

        // A fresh fix from an enabled GPS provider is what lets the second search go ahead with my
        // location as start.
        android.location.Location known = new android.location.Location(LocationManager.GPS_PROVIDER);
        known.setLatitude(50.7770);
        known.setLongitude(6.0920);
        known.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
        android.location.Address found = new android.location.Address(Locale.US);
        found.setThoroughfare("Lake Road");
        found.setSubThoroughfare("3");
        // The address the lookup will find for that position.
        shadowOf(GeocoderUtils.getInstance().getGeocoder(context)).setFromLocation(List.of(found));

        searchAndWaitForJourneys();
        // The search queues exactly one address lookup; its intent is handed to the service by
        // hand, as the system would deliver it.
        assertEquals(1, RecordingJobScheduler.WORK.size());
        Robolectric.buildService(FetchAddressIntentService.class).create().get().onHandleWork(RecordingJobScheduler.WORK.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        Location base = results().getModel().getBaseJourney().getStartLocation();
        // Thoroughfare and sub-thoroughfare joined by a space give Lake Road 3, and the
        // coordinates stay those of the known fix.
        assertEquals("Lake Road 3", base.getDescription());
        assertEquals(50.7770, base.getLatitude(), 1e-9);
        // The results' start shows the address too, so the model took its start from the base
        // journey after the lookup filled it.
        assertEquals("Lake Road 3", results().getModel().getStart().getDescription());
    }

    @Test
    public void checksForNewerStopDataAtLaunchWithTheNotificationShowingIt() throws Exception {
        // The check begins with the activity; the test only waits for the FINISHED state, then
        // reads the notification that reports it.
        waitFor(() -> StaticMapDataBaseUpdaterFacade.getInstance(context).getState() == StaticMapDataBaseUpdater.UpdaterState.FINISHED);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(R.id.static_data_base_update_notification);
        assertEquals(context.getString(R.string.update_complete), shadowOf(notification).getContentText().toString());
    }

    @Test
    public void aPickedStopPointSuggestionOpensTheStopPoint() {
        StopPoint stopPoint = new StopPoint();
        stopPoint.setStopPointId("2001");
        stopPoint.setStopPointName("Market Square");
        stopPoint.setTowards("University");
        // The suggestion's URI is the stop point written by the same parser the app reads, so the
        // VIEW intent carries the whole stop as its data.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(new Ura3GsonResponseParser().writeLocationData(stopPoint))));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(StopPointActivity.class.getName(), opened.getComponent().getClassName());
        StopPointActivity stopPointActivity = Robolectric.buildActivity(StopPointActivity.class, opened).setup().get();
        assertEquals("Market Square", stopPointActivity.getTitle().toString());
    }

    @Test
    public void aTypedOrRecentToolbarQueryOpensItsStopOrBecomesTheDestination() throws Exception {
        // A typed query that matches a stop opens that stop's screen instead of filling a field.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Market"));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(StopPointActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Market Square", Robolectric.buildActivity(StopPointActivity.class, opened).setup().get().getTitle().toString());

        android.location.Address address = new android.location.Address(Locale.US);
        address.setThoroughfare("Lake Road");
        address.setLocality("Springfield");
        address.setLatitude(50.77);
        address.setLongitude(6.09);
        // With the geocoder now returning an address, a recent query that matches no stop becomes
        // the destination, described as thoroughfare and locality joined by a comma.
        shadowOf(GeocoderUtils.getInstance().getGeocoder(context)).setFromLocation(List.of(address));
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.QUERY, "Lake Road"));
        waitFor(() -> settings().getDestinationLocation() != null);
        assertEquals("Lake Road, Springfield", settings().getDestinationLocation().getDescription());

        // With no geocoder result and no matching stop, the only outcome is a toast that quotes
        // the query.
        shadowOf(GeocoderUtils.getInstance().getGeocoder(context)).setFromLocation(List.of());
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Nowhere"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No stop or place found for \"Nowhere\".", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedRecentSearchIsLookedUpAndAClearedFieldDropsItsLocation() throws Exception {
        // Stores a recent query so it is among the suggestions the destination field offers.
        new SearchRecentSuggestions(context, SearchSuggestionContentProvider.AUTHORITY, SearchSuggestionContentProvider.MODE)
                .saveRecentQuery("Central Station", null);
        AutoCompleteTextView destination = activity.findViewById(R.id.destination_location);
        CursorAdapter suggestions = (CursorAdapter) destination.getAdapter();
        // The query is run again on every poll until the adapter holds three suggestions.
        waitFor(() -> {
            suggestions.changeCursor(suggestions.runQueryOnBackgroundThread("Central"));
            return suggestions.getCount() == 3;
        });
        // Picking the first suggestion looks it up; the destination becomes a StopPoint and the
        // field shows its name.
        destination.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(() -> settings().getDestinationLocation() instanceof StopPoint);
        assertEquals("Central Station", destination.getText().toString());

        settings().setStartLocation(position(50.7797, 6.0710), false);
        // Emptying the text must also drop the chosen stop, so the search that follows sees no
        // destination.
        destination.setText("");
        activity.findViewById(R.id.search_button).performClick();
        assertEquals(activity.getString(R.string.start_and_destination_needed), ShadowToast.getTextOfLatestToast());
        // No stored search settings means the search never started.
        assertEquals(null, results().getModel().getLastSearchSettings());
    }
}
