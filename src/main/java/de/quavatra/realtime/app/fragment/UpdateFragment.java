/*
 * Shows the stored base version of the static map data, the updater's state and whether a network
 * is available, and lets the user start an update check. Between onResume and onPause the fragment
 * is a listener of the shared updater facade and of a ConnectivityChangeReceiver, and it has a
 * local receiver for CHECK_BASE_VERSION_ACTION. Each of these redraws a text or starts a check.
 * onResume also draws the current state and network at once, because the listeners only report
 * changes.
 */
package de.quavatra.realtime.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.activity.BaseActivity;
import de.quavatra.realtime.app.broadcastreceiver.ConnectivityChangeReceiver;
import de.quavatra.realtime.app.contentprovider.StaticMapData;
import de.quavatra.realtime.app.service.StaticMapDataBaseUpdater;
import de.quavatra.realtime.app.service.StaticMapDataBaseUpdaterFacade;
import de.quavatra.realtime.app.util.NetworkUtil;

/**
 * Shows the stored base version of the static map data and the updater's state, with a button
 * that checks for a newer version now. While shown, it listens to connectivity changes and checks
 * again on the CHECK_BASE_VERSION that ConnectivityChangeReceiver sends.
 */
public class UpdateFragment extends Fragment implements StaticMapDataBaseUpdaterFacade.StaticMapDataBaseUpdaterListener,
        ConnectivityChangeReceiver.ConnectivityChangedListener {

    /**
     * Action of the local broadcast that makes checkReceiver start an update check; it is received
     * only while the fragment is resumed.
     */
    public static final String CHECK_BASE_VERSION_ACTION = "de.quavatra.realtime.app.fragment.UpdateCheckerFragment.CHECK_BASE_VERSION";

    /**
     * Registered with the context in onResume and unregistered in onPause; its listener is set and
     * cleared around those calls.
     */
    private final ConnectivityChangeReceiver connectivityReceiver = new ConnectivityChangeReceiver();
    private final BroadcastReceiver checkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updater().startUpdateCheck();
        }
    };

    private TextView versionText;
    private TextView stateText;
    private TextView networkText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_update, container, false);
        versionText = root.findViewById(R.id.update_base_version);
        stateText = root.findViewById(R.id.update_state);
        networkText = root.findViewById(R.id.update_network);
        // The button and checkReceiver start the same check.
        root.findViewById(R.id.update_check_button).setOnClickListener(v -> updater().startUpdateCheck());
        return root;
    }

    /**
     * Looked up through the current context on each call, so it only works while the fragment is
     * attached.
     */
    private StaticMapDataBaseUpdaterFacade updater() {
        return StaticMapDataBaseUpdaterFacade.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners and receivers are set up before the initial state is drawn, and onPause undoes
        // them in reverse order.
        updater().addListener(this);
        connectivityReceiver.setListener(this);
        getContext().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityChangeReceiver.NETWORK_CONNECTIVITY_ACTION_KEY));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(checkReceiver, new IntentFilter(CHECK_BASE_VERSION_ACTION));
        showState(updater().getState());
        // No broadcast has arrived at this point, so the current status is read directly and the
        // intent is null.
        onConnectivityChanged(NetworkUtil.getConnectivityStatus(getContext()), null);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(checkReceiver);
        getContext().unregisterReceiver(connectivityReceiver);
        connectivityReceiver.setListener(null);
        updater().removeListener(this);
        super.onPause();
    }

    @Override
    public void onServiceStateChanged(StaticMapDataBaseUpdater.UpdaterState updaterState) {
        showState(updaterState);
    }

    /**
     * Queries the base version again on each state change. The version is the first column of the
     * first row; "unknown" stays when the cursor is null or empty. try-with-resources closes the
     * cursor and skips a null one.
     */
    private void showState(StaticMapDataBaseUpdater.UpdaterState state) {
        String version = getString(R.string.unknown);
        try (Cursor cursor = getContext().getContentResolver().query(StaticMapData.BASE_VERSIONS_CONTENT_URI,
                StaticMapData.BASE_VERSION_PROJECTION, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                version = cursor.getString(0);
            }
        }
        versionText.setText(getString(R.string.base_version_format, version));
        // updater_states needs one more entry than UpdaterState has values, in enum order: index 0
        // is for a null state, so a state with ordinal 0 maps to index 1.
        stateText.setText(getResources().getStringArray(R.array.updater_states)[state == null ? 0 : state.ordinal() + 1]);
    }

    @Override
    public void onConnectivityChanged(int status, Intent intent) {
        // Only not-connected is told apart; every other status counts as available.
        networkText.setText(status == NetworkUtil.TYPE_NOT_CONNECTED ? R.string.no_network_available_message : R.string.network_available);
    }

    /**
     * Sends the shown version, state and network.
     */
    public void onReportError() {
        ((BaseActivity) getActivity()).sendErrorReport(versionText.getText() + "\n" + stateText.getText() + "\n" + networkText.getText());
    }
}
