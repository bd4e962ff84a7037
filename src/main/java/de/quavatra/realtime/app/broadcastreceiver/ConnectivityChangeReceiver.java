/*
 * Receives system broadcasts about network connectivity, location provider changes and boot
 * completion, and forwards the first two to one registered listener together with the current
 * status from NetworkUtil. A network change also sends a local broadcast asking the update checker
 * to check the base version. The listener must be set through setListener before broadcasts
 * arrive; without one, onReceive does nothing at all, not even the local broadcast.
 */
package de.quavatra.realtime.app.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import de.quavatra.realtime.app.util.Log;
import de.quavatra.realtime.app.util.NetworkUtil;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

  public static final String NETWORK_CONNECTIVITY_ACTION_KEY = "android.net.conn.CONNECTIVITY_CHANGE";
  public static final String LOCATION_CONNECTIVITY_ACTION_KEY = "android.location.PROVIDERS_CHANGED";
  public static final String BOOT_COMPLETED_KEY = "android.intent.action.BOOT_COMPLETED";
  private static final String TAG = ConnectivityChangeReceiver.class.getName();
  /**
   * Only receiver of change callbacks; setting a new one replaces the previous one, and setting
   * null turns forwarding off.
   */
  private de.quavatra.realtime.app.broadcastreceiver.ConnectivityChangeReceiver.ConnectivityChangedListener listener;

  public ConnectivityChangeReceiver() {
    if (Log.D) {
      Log.d(TAG, "new ConnectivityChangeReceiver()");
    }
  }

  public void setListener(
      de.quavatra.realtime.app.broadcastreceiver.ConnectivityChangeReceiver.ConnectivityChangedListener listener) {
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Log.V) {
      Log.v(TAG, "onReceive()");
    }

    /* if the listener is null, we have nothing to talk to */
    if (listener == null) {
      return;
    }

    /* boot completed! */
    if (intent.getAction().equals(BOOT_COMPLETED_KEY)) {
      return;
    }

    // The status is read once per broadcast and passed unchanged to the listener for both handled
    // actions.
    int status = NetworkUtil.getConnectivityStatus(context);

    /* network connectivity changed */
    if (intent.getAction().equals(NETWORK_CONNECTIVITY_ACTION_KEY)) {
      /* Ask the update checker to check the base version. */

      Intent responseIntent = new Intent("de.quavatra.realtime.app.fragment.UpdateCheckerFragment.CHECK_BASE_VERSION");
      LocalBroadcastManager.getInstance(context).sendBroadcast(responseIntent);

      listener.onConnectivityChanged(status, intent);

      /* location connectivity changed */
    } else if (intent.getAction().equals(LOCATION_CONNECTIVITY_ACTION_KEY)) {
      listener.onConnectivityChanged(status, intent);
    }
  }

  /**
   * Every class that needs to be notified on connectivity changes must implement this interface.
   *
   * @see ConnectivityChangeReceiver
   */
  public interface ConnectivityChangedListener {

    void onConnectivityChanged(int status, Intent intent);
  }

}
