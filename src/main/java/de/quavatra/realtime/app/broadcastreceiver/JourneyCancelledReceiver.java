/*
 * Removes a cancelled journey from the bookmarks when its broadcast arrives. Senders put the
 * journey id into the extras with newIntentExtras, and onReceive reads it back and passes it to
 * the shared BookmarksManager.
 */
package de.quavatra.realtime.app.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.quavatra.realtime.app.model.bookmarks.BookmarksManager;
import de.quavatra.realtime.app.util.Log;

public class JourneyCancelledReceiver extends BroadcastReceiver {

  private static final String TAG = JourneyCancelledReceiver.class.getName();
  private static final String JOURNEY_UUID_KEY = TAG + ".JOURNEY_UUID_KEY";
  private String journeyUuid;

  public static Bundle newIntentExtras(String journeyUuid) {
    if (Log.D) {
      Log.d(TAG, "newIntentExtras() " + journeyUuid);
    }

    Bundle intentExtras = new Bundle(1);
    intentExtras.putString(JOURNEY_UUID_KEY, journeyUuid);

    return intentExtras;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Log.D) {
      Log.d(TAG, "onReceive()");
    }

    readExtras(intent.getExtras());

    BookmarksManager manager = BookmarksManager.getManager();

    manager.removeJourney(journeyUuid);
  }

  private void readExtras(Bundle intentExtras) {
    if (Log.D) {
      Log.d(TAG, "readExtras()");
    }

    // Missing extras or a missing key leave journeyUuid untouched, so removeJourney then gets the
    // field's previous value, which is null on a fresh instance.
    if (intentExtras != null && intentExtras.containsKey(JOURNEY_UUID_KEY)) {
      journeyUuid = intentExtras.getString(JOURNEY_UUID_KEY);
    }
  }
}
