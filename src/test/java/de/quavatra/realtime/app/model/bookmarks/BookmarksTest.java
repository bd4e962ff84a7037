/*
 * Covers bookmarking through the app's screens and receivers. It checks toggling a stop bookmark
 * from StopPointActivity's menu. It checks that JourneyCancelledReceiver removes a cancelled
 * journey's bookmark. It checks that JourneyBookmarkConflictReceiver opens a dialog listing every
 * conflicting journey. Saved state is checked by calling BookmarksManager.init again and reading
 * the manager it returns, so the assertions see what was stored.
 */
package de.quavatra.realtime.app.model.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.activity.StopPointActivity;
import de.quavatra.realtime.app.broadcastreceiver.JourneyBookmarkConflictReceiver;
import de.quavatra.realtime.app.broadcastreceiver.JourneyCancelledReceiver;
import de.quavatra.realtime.app.dialog.JourneyBookmarkConflictReceiverDialogActivity;
import de.quavatra.realtime.app.model.JourneyBookmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void theStopPointScreenBookmarksItsStop() {
        // The extras come from the activity's own newIntentExtras: id, name, type, towards and
        // indicator.
        Intent intent = new Intent(context, StopPointActivity.class)
                .putExtras(new StopPointActivity().newIntentExtras("2001", "Market Square", "STBC", "University", "A"));
        StopPointActivity activity = Robolectric.buildActivity(StopPointActivity.class, intent).setup().get();
        // The activity prefixes the direction with "Towards" and the indicator with "Stop".
        assertEquals("Towards University", ((TextView) activity.findViewById(R.id.stop_point_towards)).getText().toString());
        assertEquals("Stop A", ((TextView) activity.findViewById(R.id.stop_point_indicator)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_bookmark);
        // Idles the main looper before reloading, so work posted by the menu click has run.
        shadowOf(Looper.getMainLooper()).idle();
        BookmarksManager.init(context);
        assertEquals("Market Square", BookmarksManager.getManager().getStopPoints().get(0).getStopPointName());
        // Once the stop is bookmarked, the same menu item offers removal.
        assertEquals("Remove bookmark", shadowOf(activity).getOptionsMenu().findItem(R.id.menu_bookmark).getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_bookmark);
        BookmarksManager.init(context);
        // A second click removes the bookmark again.
        assertFalse(BookmarksManager.getManager().isBookmarked("2001"));
    }

    @Test
    public void aCancelledJourneyLeavesTheBookmarks() {
        BookmarksManager manager = BookmarksManager.getManager();
        manager.addJourney(new JourneyBookmark("j1", "Lake Road", "University", 1000, 2000));
        manager.addJourney(new JourneyBookmark("j2", "Harbour", "Park Road", 3000, 4000));
        // The cancelled journey j1 is removed, and j2 remains after reloading.
        new JourneyCancelledReceiver().onReceive(context, new Intent().putExtras(JourneyCancelledReceiver.newIntentExtras("j1")));
        BookmarksManager.init(context);
        List<JourneyBookmark> journeys = BookmarksManager.getManager().getJourneys();
        assertEquals(1, journeys.size());
        assertEquals("j2", journeys.get(0).getJourneyUuid());
    }

    @Test
    public void aConflictOpensTheDialogWithEveryJourney() {
        // All three journeys span 0 to 60000 ms, so the added one overlaps both others.
        JourneyBookmark added = new JourneyBookmark("j3", "Lake Road", "University", 0, 60_000);
        List<JourneyBookmark> conflicts = List.of(new JourneyBookmark("j1", "Harbour", "Park Road", 0, 60_000),
                new JourneyBookmark("j2", "Depot", "Market Square", 0, 60_000));
        new JourneyBookmarkConflictReceiver().onReceive(context,
                new Intent().putExtras(JourneyBookmarkConflictReceiver.newIntentExtras(added, conflicts)));
        // The receiver reacts by starting the conflict dialog activity.
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(JourneyBookmarkConflictReceiverDialogActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<JourneyBookmarkConflictReceiverDialogActivity> dialog =
                Robolectric.buildActivity(JourneyBookmarkConflictReceiverDialogActivity.class, started).setup();
        String text = ((TextView) dialog.get().findViewById(R.id.conflict_text)).getText().toString();
        assertTrue(text, text.startsWith("The journey Lake Road to University"));
        // Each conflicting journey is listed on its own bullet as "start to end".
        assertTrue(text, text.contains("\u2022 Harbour to Park Road") && text.contains("\u2022 Depot to Market Square"));
        dialog.get().findViewById(R.id.conflict_ok).performClick();
        // The OK button finishes the dialog.
        assertTrue(dialog.get().isFinishing());
    }
}
