package de.quavatra.realtime.app.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one entry to the static map data update: starts a check and tells every listener the
 * state it reaches, on the main thread.
 */
public class StaticMapDataBaseUpdaterFacade {

    /**
     * Told each state of the update.
     */
    public interface StaticMapDataBaseUpdaterListener {
        void onServiceStateChanged(StaticMapDataBaseUpdater.UpdaterState updaterState);
    }

    private static StaticMapDataBaseUpdaterFacade facade;

    private final Context context;
    private final List<StaticMapDataBaseUpdaterListener> listeners = new ArrayList<>();
    private StaticMapDataBaseUpdater.UpdaterState state;

    private StaticMapDataBaseUpdaterFacade(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @return the facade of the context's application
     */
    public static synchronized StaticMapDataBaseUpdaterFacade getInstance(Context context) {
        if (facade == null || facade.context != context.getApplicationContext()) {
            facade = new StaticMapDataBaseUpdaterFacade(context);
        }
        return facade;
    }

    public void addListener(StaticMapDataBaseUpdaterListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StaticMapDataBaseUpdaterListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return the state the last check reached, null before the first check
     */
    public StaticMapDataBaseUpdater.UpdaterState getState() {
        return state;
    }

    public boolean isRunning() {
        return state != null && state != StaticMapDataBaseUpdater.UpdaterState.FINISHED
                && state != StaticMapDataBaseUpdater.UpdaterState.FAILED;
    }

    /**
     * Checks for a newer base version now, unless a check is running.
     */
    public void startUpdateCheck() {
        if (isRunning()) {
            return;
        }
        new StaticMapDataBaseUpdater(context, newState -> {
            state = newState;
            for (StaticMapDataBaseUpdaterListener listener : new ArrayList<>(listeners)) {
                listener.onServiceStateChanged(newState);
            }
        }).start();
    }
}
