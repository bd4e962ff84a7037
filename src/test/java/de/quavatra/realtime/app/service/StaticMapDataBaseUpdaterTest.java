/*
 * Checks the static map data update end to end: the updater facade downloads stop data from the
 * test transit server started by ServerTestSupport into the content provider and reports its
 * states to listeners, driven by direct calls, by the update screen and by connectivity
 * broadcasts. The facade comes from getInstance and runs asynchronously, so tests wait with
 * waitFor before asserting on recorded states, getState() or provider contents. A middle test
 * feeds every updater state to the notification presenter and checks the single notification it
 * keeps replacing.
 */
package de.quavatra.realtime.app.service;

import static de.quavatra.realtime.app.ServerTestSupport.waitFor;
import static de.quavatra.realtime.app.service.StaticMapDataBaseUpdater.UpdaterState.CHECKING_UPDATES;
import static de.quavatra.realtime.app.service.StaticMapDataBaseUpdater.UpdaterState.DOWNLOADING_UPDATES;
import static de.quavatra.realtime.app.service.StaticMapDataBaseUpdater.UpdaterState.FAILED;
import static de.quavatra.realtime.app.service.StaticMapDataBaseUpdater.UpdaterState.FINISHED;
import static de.quavatra.realtime.app.service.StaticMapDataBaseUpdater.UpdaterState.FINISHING;
import static de.quavatra.realtime.app.service.StaticMapDataBaseUpdater.UpdaterState.INITIALIZING;
import static de.quavatra.realtime.app.service.StaticMapDataBaseUpdater.UpdaterState.PROCESSING_UPDATES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.ServerTestSupport;
import de.quavatra.realtime.app.activity.HomeActivity;
import de.quavatra.realtime.app.activity.UpdateActivity;
import de.quavatra.realtime.app.broadcastreceiver.ConnectivityChangeReceiver;
import de.quavatra.realtime.app.contentprovider.StaticMapData;
import de.quavatra.realtime.app.delegate.StaticDataBaseUpdaterNotificationPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class StaticMapDataBaseUpdaterTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final StaticMapDataBaseUpdaterFacade updater = StaticMapDataBaseUpdaterFacade.getInstance(context);
    private final List<StaticMapDataBaseUpdater.UpdaterState> states = new ArrayList<>();
    /**
     * Method reference that appends each reported state, in order, to states.
     */
    private final StaticMapDataBaseUpdaterFacade.StaticMapDataBaseUpdaterListener recorder = states::add;

    /**
     * Runs one update check and returns the states it reported, in order; the returned copy stays
     * fixed when a later call clears the shared list.
     */
    private List<StaticMapDataBaseUpdater.UpdaterState> check() throws InterruptedException {
        states.clear();
        updater.addListener(recorder);
        updater.startUpdateCheck();
        // Blocks until the facade reports no run in progress, so the recorded list is complete.
        waitFor(() -> !updater.isRunning());
        return new ArrayList<>(states);
    }

    private List<String> storedStopIds() {
        List<String> ids = new ArrayList<>();
        // Reads only the id column, sorted by id, so the result can be compared with an ordered
        // expected list.
        try (Cursor cursor = context.getContentResolver().query(StaticMapData.STOP_POINTS_CONTENT_URI, new String[]{"id"}, null, null, "id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }

    @Test
    public void bringsANewerBaseVersionsStopsIntoTheProvider() throws Exception {
        TransitServer server = ServerTestSupport.startServer();
        try {
            // Against the running server the first check finds a newer base and passes through all
            // six states of a full update.
            assertEquals(List.of(INITIALIZING, CHECKING_UPDATES, DOWNLOADING_UPDATES, PROCESSING_UPDATES, FINISHING, FINISHED), check());
            assertEquals(List.of("1001", "1002", "2001", "3001", "4001", "5001", "6001"), storedStopIds());
            try (Cursor cursor = context.getContentResolver().query(StaticMapData.BASE_VERSIONS_CONTENT_URI, StaticMapData.BASE_VERSION_PROJECTION, null, null, null)) {
                cursor.moveToFirst();
                assertEquals("2", cursor.getString(0));
            }
            // A second check against the same server finds nothing newer and goes from checking
            // straight to FINISHED.
            assertEquals(List.of(INITIALIZING, CHECKING_UPDATES, FINISHED), check());
        } finally {
            server.stop();
        }
        // Runs after the server was stopped in the finally block, so the check cannot reach it and
        // ends in FAILED right after checking.
        assertEquals(List.of(INITIALIZING, CHECKING_UPDATES, FAILED), check());
    }

    @Test
    public void thePresenterPostsEachStateAndOpensTheUpdateScreenAboveHome() {
        StaticDataBaseUpdaterNotificationPresenter presenter = new StaticDataBaseUpdaterNotificationPresenter(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Indexed by state ordinal, so the texts must follow the enum's declaration order; a state
        // past the end of this array would throw ArrayIndexOutOfBoundsException here.
        int[] texts = {R.string.initializing_update, R.string.checking_for_updates, R.string.downloading_update_notify,
                R.string.processing_update_notify, R.string.update_finishing, R.string.update_complete, R.string.update_failed_notify};
        for (StaticMapDataBaseUpdater.UpdaterState state : StaticMapDataBaseUpdater.UpdaterState.values()) {
            presenter.onServiceStateChanged(state);
            // Every state is posted under the same notification id, so each lookup reads the
            // notification the latest call put there.
            Notification notification = shadowOf(manager).getNotification(R.id.static_data_base_update_notification);
            assertEquals(context.getString(texts[state.ordinal()]), shadowOf(notification).getContentText().toString());
            // Only the end states FINISHED and FAILED leave the notification without the ongoing
            // flag; all others must carry it.
            boolean isRunning = state != FINISHED && state != FAILED;
            assertEquals(isRunning, (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            if (state == DOWNLOADING_UPDATES) {
                // While downloading, tapping the notification starts a two-intent stack with
                // HomeActivity underneath and UpdateActivity on top.
                List<Intent> stack = List.of(shadowOf(notification.contentIntent).getSavedIntents());
                assertEquals(2, stack.size());
                assertEquals(HomeActivity.class.getName(), stack.get(0).getComponent().getClassName());
                assertEquals(UpdateActivity.class.getName(), stack.get(1).getComponent().getClassName());
            }
        }
        // Seven state changes leave exactly one notification because they all share one id.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void theUpdateScreenShowsTheStateAndChecksOnTheButtonAndOnConnectivity() throws Exception {
        TransitServer server = ServerTestSupport.startServer();
        try {
            // setup() takes the activity through create, start and resume, so its views already
            // show the stored base version before any check.
            UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
            TextView version = activity.findViewById(R.id.update_base_version);
            TextView state = activity.findViewById(R.id.update_state);
            assertEquals("Stop data version: 1", version.getText().toString());
            assertEquals("Not checked yet", state.getText().toString());

            // The button starts a check on the shared facade; waiting on getState() rather than
            // the recorded list covers runs that check() did not start.
            activity.findViewById(R.id.update_check_button).performClick();
            waitFor(() -> updater.getState() == FINISHED);
            assertEquals("Stop data version: 2", version.getText().toString());
            assertEquals("Stop data up to date", state.getText().toString());

            server.stop();
            // With the server gone, a connectivity broadcast alone starts another check, which
            // ends in FAILED.
            context.sendBroadcast(new Intent(ConnectivityChangeReceiver.NETWORK_CONNECTIVITY_ACTION_KEY));
            waitFor(() -> updater.getState() == FAILED);
            assertEquals("The stop data update failed", state.getText().toString());

            // The error report is offered through a chooser; the actual send intent is its
            // EXTRA_INTENT, whose text joins version, state and network status line by line.
            activity.onReportError();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            Intent report = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Stop data version: 2\nThe stop data update failed\nNetwork connected.", report.getStringExtra(Intent.EXTRA_TEXT));
            assertFalse(updater.isRunning());
        } finally {
            server.stop();
        }
    }
}
