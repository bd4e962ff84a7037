/*
 * Tests the stop screen against a TransitServer started before each test. Covered are its
 * departures and messages, opening the trip of a tapped departure, and a line filter that is saved
 * and then respected by the home-screen widget. Both tests open the same stop through open(),
 * which stores the ActivityController, so tearDown can pause and stop the activity before the
 * server goes down. tearDown relies on that, so a new test has to call open() as well.
 */
package de.quavatra.realtime.app.activity;

import static de.quavatra.realtime.app.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.ServerTestSupport;
import de.quavatra.realtime.app.contentprovider.BookmarkWidgetProvider;
import de.quavatra.realtime.app.model.StopPointFilterSetting;
import de.quavatra.realtime.app.model.WidgetRow;
import de.quavatra.realtime.app.model.bookmarks.BookmarksManager;
import de.quavatra.realtime.app.service.BookmarkWidgetUpdateService;
import de.quavatra.realtime.app.util.BookmarkWidgetDataProvider;
import de.quavatra.realtime.app.util.WidgetHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

import standin.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class StopPointActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private TransitServer server;
    private ActivityController<StopPointActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.startServer();
    }

    @After
    public void tearDown() {
        controller.pause().stop();
        server.stop();
    }

    /** Opens Central Station A and waits for its departures. */
    private StopPointActivity open() throws InterruptedException {
        // The extras come from an instance created only to call newIntentExtras; the id 1001 is
        // the one the filter assertion reads later.
        Intent intent = new Intent(context, StopPointActivity.class).putExtras(new StopPointActivity()
                .newIntentExtras("1001", "Central Station", "STBC", "Market Square", "A"));
        controller = Robolectric.buildActivity(StopPointActivity.class, intent).setup();
        ListView departures = controller.get().findViewById(R.id.stop_point_departures);
        // Setup returns before the departures arrive, so the wait ends only once the list has
        // rows.
        waitFor(() -> departures.getAdapter().getCount() > 0);
        return controller.get();
    }

    private static String text(StopPointActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheDeparturesAndMessagesAndOpensTheTripOfATappedDeparture() throws Exception {
        StopPointActivity activity = open();
        ListView departures = activity.findViewById(R.id.stop_point_departures);
        String first = departures.getAdapter().getItem(0).toString();
        // Only the line and destination prefix of the first row is fixed by the test, so the rest
        // of the row is left unchecked.
        assertTrue(first, first.startsWith("5 Harbour: "));
        assertEquals("Lift to platform A out of order", text(activity, R.id.stop_point_messages));
        // Vehicle messages are polled on their own, since they may still be missing when the
        // departures are already shown.
        waitFor(() -> text(activity, R.id.stop_point_vehicle_messages).contains("Wheelchair ramp at the middle door"));

        shadowOf(departures).performItemClick(0);
        Intent trip = shadowOf(activity).getNextStartedActivity();
        assertEquals(TripActivity.class.getName(), trip.getComponent().getClassName());
        TripActivity tripActivity = Robolectric.buildActivity(TripActivity.class, trip).setup().get();
        assertEquals("Line 5", tripActivity.getTitle().toString());
        ListView stops = tripActivity.findViewById(R.id.trip_stop_list);
        waitFor(() -> stops.getAdapter().getCount() == 4);
        // The list gets a size before rows are built from its adapter and their activated state is
        // read.
        stops.measure(0, 0);
        stops.layout(0, 0, 1000, 2000);
        // The first stop row is marked activated and the second is not.
        assertTrue(stops.getAdapter().getView(0, null, stops).isActivated());
        assertFalse(stops.getAdapter().getView(1, null, stops).isActivated());
    }

    @Test
    public void anUncheckedLineIsSavedAsFilterAndLeftOutOfTheWidget() throws Exception {
        // A widget is created before the stop is bookmarked, so changing the filter has a widget
        // to update.
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(BookmarkWidgetProvider.class, R.layout.widget_bookmark);
        StopPointActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark);
        // Makes the bookmarked stops visible in the widget, so the widget later builds rows for
        // this stop.
        WidgetHelper.editWidgetVisibleStops(context, BookmarksManager.getManager().getStopPoints());

        shadowOf(activity).clickMenuItem(R.id.menu_line_filters);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView lines = dialog.getListView();
        lines.measure(0, 0);
        lines.layout(0, 0, 1000, 1000);
        // One line serves this stop, and it starts checked.
        assertEquals(1, lines.getCount());
        assertEquals("Line 5 towards Harbour", lines.getItemAtPosition(0));
        assertTrue(lines.isItemChecked(0));
        // The click unchecks the line, and the positive button saves it as a filter with its flag
        // set to false.
        shadowOf(lines).performItemClick(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of(new StopPointFilterSetting("5", "Harbour", false)),
                BookmarksManager.getManager().getFiltersForStopPoint("1001"));

        // Saving the filter starts the widget update service, which the test runs by hand below.
        Intent update = shadowOf(context).getNextStartedService();
        assertEquals(BookmarkWidgetUpdateService.class.getName(), update.getComponent().getClassName());
        // widgetRows is static, so it is emptied first and the wait below only sees rows from this
        // run.
        BookmarkWidgetDataProvider.widgetRows.clear();
        Robolectric.buildService(BookmarkWidgetUpdateService.class, update).create().startCommand(0, 1);
        waitFor(() -> !BookmarkWidgetDataProvider.widgetRows.isEmpty());
        // With its only line filtered out, the stop adds one row and the footer comes second.
        assertEquals(2, BookmarkWidgetDataProvider.widgetRows.size());
        assertEquals(WidgetRow.RowType.FOOTER, BookmarkWidgetDataProvider.widgetRows.get(1).getType());
    }
}
