/*
 * Checks that ConnectivityChangeReceiver passes connectivity broadcasts to its listener as a
 * network status plus the intent. It also checks that a wifi connection triggers a local
 * CHECK_BASE_VERSION broadcast. The test runs in three phases: no listener, a listener on wifi,
 * then no network with direct onReceive calls. Between phases it idles the main looper so queued
 * broadcasts are delivered before the counts are checked.
 */
package de.quavatra.realtime.app.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import de.quavatra.realtime.app.util.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void forwardsChangesToItsListenerAndAsksForABaseVersionCheck() {
        List<String> checks = new ArrayList<>();
        // Counts local base-version check requests by action name; the count is checked after each
        // phase.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checks.add(intent.getAction());
            }
        }, new IntentFilter("de.quavatra.realtime.app.fragment.UpdateCheckerFragment.CHECK_BASE_VERSION"));
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network is active until the last phase sets it to null.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ConnectivityChangeReceiver receiver = new ConnectivityChangeReceiver();
        List<String> changes = new ArrayList<>();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityChangeReceiver.NETWORK_CONNECTIVITY_ACTION_KEY));
        context.sendBroadcast(new Intent(ConnectivityChangeReceiver.NETWORK_CONNECTIVITY_ACTION_KEY));
        // Broadcasts are queued on the main looper, so it must be idled before checks is read.
        shadowOf(Looper.getMainLooper()).idle();
        // With no listener set yet, the broadcast requests no base-version check.
        assertEquals(0, checks.size());

        receiver.setListener((status, intent) -> changes.add(status + " " + intent.getAction()));
        context.sendBroadcast(new Intent(ConnectivityChangeReceiver.NETWORK_CONNECTIVITY_ACTION_KEY));
        shadowOf(Looper.getMainLooper()).idle();
        // The listener receives the network type from NetworkUtil followed by the action, for
        // example the wifi type then the connectivity action.
        assertEquals(List.of(NetworkUtil.TYPE_WIFI + " " + ConnectivityChangeReceiver.NETWORK_CONNECTIVITY_ACTION_KEY), changes);
        assertEquals(1, checks.size());

        // With no active network, the status becomes TYPE_NOT_CONNECTED.
        shadowOf(manager).setActiveNetworkInfo(null);
        receiver.onReceive(context, new Intent(ConnectivityChangeReceiver.LOCATION_CONNECTIVITY_ACTION_KEY));
        receiver.onReceive(context, new Intent(ConnectivityChangeReceiver.BOOT_COMPLETED_KEY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NetworkUtil.TYPE_NOT_CONNECTED + " " + ConnectivityChangeReceiver.LOCATION_CONNECTIVITY_ACTION_KEY, changes.get(1));
        // Only the location action reaches the listener; the boot-completed call adds no entry, so
        // the list holds two.
        assertEquals(2, changes.size());
        // Neither direct call requests a new base-version check, so the count stays at 1 from the
        // wifi phase.
        assertEquals(1, checks.size());
    }
}
