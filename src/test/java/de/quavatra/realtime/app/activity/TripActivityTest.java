/*
 * Tests the trip screen against a TransitServer: opening a trip from extras and checking its
 * title, low-floor note and stop list with the highlighted visit, sharing and reporting the trip
 * through chooser intents, and opening the same trip from a shared link. The trip id is built from
 * the clock, so both tests address the trip that is current at run time, for example 5-2 at
 * 1,200,000 ms after the epoch. Each test starts its own server and stops it afterwards.
 */
package de.quavatra.realtime.app.activity;

import static de.quavatra.realtime.app.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class TripActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /** The trip of line 5 that leaves its first stop in the current ten minutes. */
    private final String tripId = "5-" + System.currentTimeMillis() / 600_000;
    private TransitServer server;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView stops(TripActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.trip_stop_list);
        // The trip has four stops; waiting on the count keeps the layout and rows from being read
        // before the stops load.
        waitFor(() -> list.getAdapter().getCount() == 4);
        return list;
    }

    /**
     * Unwraps a chooser: the intent actually sent is its EXTRA_INTENT, and an intent that is not a
     * chooser fails the assertion first.
     */
    private static Intent sent(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void listsTheTripsStopsMarksTheHighlightedVisitSharesAndReportsTheTrip() throws Exception {
        Intent intent = new Intent(context, TripActivity.class)
                .putExtras(TripActivity.newIntentExtras(tripId, "5", "STBC", "Harbour", 2, "2001", true));
        TripActivity activity = Robolectric.buildActivity(TripActivity.class, intent).setup().get();
        assertEquals("Line 5", activity.getTitle().toString());
        assertEquals("Low-floor vehicle", ((TextView) activity.findViewById(R.id.trip_low_floor)).getText().toString());
        ListView list = stops(activity);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Row 1 is Market Square and is activated, while row 0 is Central Station, so the
        // highlighted visit is the second stop of the trip.
        TextView second = (TextView) list.getAdapter().getView(1, null, list);
        assertTrue(second.getText().toString().endsWith("Market Square"));
        assertTrue(second.isActivated());
        assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString().endsWith("Central Station"));

        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_shadow)).getMenu();
        // Share must show as an action button, while the report item only has to exist in the
        // menu.
        assertTrue(((MenuItemImpl) menu.findItem(R.id.menu_share)).requestsActionButton());
        assertNotNull(menu.findItem(R.id.menu_report_error));
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent share = sent(shadowOf(activity).getNextStartedActivity());
        assertEquals("Line 5 towards Harbour", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text carries the trip link, with trip id, line name and destination as query
        // parameters, and ends with links to both app stores.
        assertTrue(text, text.startsWith("I am on line 5 towards Harbour: http://127.0.0.1:18080/trip?tripid=" + tripId + "&linename=5&destination=Harbour"));
        assertTrue(text, text.endsWith("Follow it with Realtime for Android (http://127.0.0.1:18080/store/android) or iOS (http://127.0.0.1:18080/store/ios)."));

        shadowOf(activity).clickMenuItem(R.id.menu_report_error);
        String report = sent(shadowOf(activity).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT);
        // The report names line, destination, trip id, the highlighted stop with its visit number,
        // and how many stops are shown.
        assertEquals("Line 5 towards Harbour, trip " + tripId + ", highlighted stop 2001 (visit 2), 4 stops shown", report);
    }

    @Test
    public void opensASharedLink() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://127.0.0.1:18080/trip?tripid=" + tripId + "&linename=5&destination=Harbour_Terminal"));
        // The link has to resolve to TripActivity through the package manager before it is opened.
        assertEquals(TripActivity.class.getName(), context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        TripActivity activity = Robolectric.buildActivity(TripActivity.class, link).setup().get();
        assertEquals("Line 5", activity.getTitle().toString());
        // An underscore in the destination parameter is shown as a space: Harbour_Terminal becomes
        // Towards Harbour Terminal.
        assertEquals("Towards Harbour Terminal", ((TextView) activity.findViewById(R.id.trip_destination)).getText().toString());
        // Checks only that all four stops load from the link; the wait fails after its timeout if
        // they never do.
        stops(activity);
    }
}
