/*
 * Turns a broadcast carrying a journey bookmark and its conflicting bookmarks into a dialog
 * activity that shows the conflict. Senders build the broadcast extras with newIntentExtras.
 * onReceive reads them back through readExtras into two fields and hands both to the dialog
 * activity's own extras factory. The keys are derived from the class name, so the extras written
 * here are read back with the same keys.
 */
package de.quavatra.realtime.app.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.quavatra.realtime.app.dialog.JourneyBookmarkConflictReceiverDialogActivity;
import de.quavatra.realtime.app.model.JourneyBookmark;
import de.quavatra.realtime.app.util.Log;

import java.util.ArrayList;
import java.util.List;

public class JourneyBookmarkConflictReceiver extends BroadcastReceiver {

  private static final String TAG = JourneyBookmarkConflictReceiver.class.getName();
  private static final String JOURNEY_BOOKMARK_KEY = TAG + ".JOURNEY_BOOKMARK_KEY";
  private static final String CONFLICTS_KEY = TAG + "CONFLICTS_KEY";
  private JourneyBookmark journeyBookmark;
  private ArrayList<JourneyBookmark> conflicts;

  public static Bundle newIntentExtras(JourneyBookmark journeyBookmark,
      List<JourneyBookmark> conflictList) {
    if (Log.D) {
      Log.d(TAG, "newIntentExtras()");
    }

    Bundle intentExtras = new Bundle(2);
    intentExtras.putParcelable(JOURNEY_BOOKMARK_KEY, journeyBookmark);
    // The list is copied into an ArrayList because a Bundle stores parcelable lists only in that
    // type.
    intentExtras
        .putParcelableArrayList(CONFLICTS_KEY, new ArrayList<JourneyBookmark>(conflictList));

    return intentExtras;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Log.D) {
      Log.d(TAG, "onReceive()");
    }

    readExtras(intent.getExtras());

    Intent newIntent = new Intent(context, JourneyBookmarkConflictReceiverDialogActivity.class);
    newIntent.putExtras(
        JourneyBookmarkConflictReceiverDialogActivity.newIntentExtras(journeyBookmark, conflicts));
    // A broadcast receiver's context is not an activity, so the dialog activity must be started in
    // a new task.
    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(newIntent);
  }

  private void readExtras(Bundle intentExtras) {
    if (Log.D) {
      Log.d(TAG, "readExtras()");
    }

    journeyBookmark = (JourneyBookmark) intentExtras.getParcelable(JOURNEY_BOOKMARK_KEY);
    conflicts = intentExtras.getParcelableArrayList(CONFLICTS_KEY);
  }

}
