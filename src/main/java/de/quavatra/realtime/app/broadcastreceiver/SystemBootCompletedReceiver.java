/*
 * Receives the boot-completed broadcast and only logs it when debug logging is on; it starts
 * nothing and changes no state.
 */
package de.quavatra.realtime.app.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.quavatra.realtime.app.util.Log;

public class SystemBootCompletedReceiver extends BroadcastReceiver {
  private static final String TAG = SystemBootCompletedReceiver.class.getName();

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Log.D) {
      Log.d(TAG, "onReceive");
    }

  }

}
