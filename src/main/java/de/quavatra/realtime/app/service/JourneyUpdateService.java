/*
 * Tracks the journeys a bound client asks it to follow, one state object per journey UUID in a
 * map. The client reaches it through a Messenger whose incoming handler turns messages into calls
 * to the add, remove and stop methods here. That handler runs on the main looper, so these
 * callbacks, and the map changes they make, happen on the main thread.
 */
package de.quavatra.realtime.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import de.quavatra.realtime.app.model.journeywrapper.JourneyWrapper;
import de.quavatra.realtime.app.util.Log;

import java.util.HashMap;

/**
 * Keeps the journeys its bound client follows, one {@link JourneyUpdateServiceJourneyState} per
 * journey UUID. Clients talk to it through the Messenger that {@link #onBind(Intent)} hands out.
 */
public class JourneyUpdateService extends Service implements
        JourneyUpdateServiceIncomingMessageHandler.JourneyUpdateServiceIncomingMessageDelegate {

    private static final String TAG = JourneyUpdateService.class.getName();

    final HashMap<String, JourneyUpdateServiceJourneyState> journeyStates = new HashMap<String, JourneyUpdateServiceJourneyState>();

    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        // One Messenger per service instance, so every bind gets the same binder and the same
        // client holder.
        messenger = new Messenger(new JourneyUpdateServiceIncomingMessageHandler(Looper.getMainLooper(), this,
                new JourneyUpdateServiceClient()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onJourneyAdded(JourneyWrapper journeyWrapper) {
        if (Log.D) Log.d(TAG, "onJourneyAdded()");
        JourneyUpdateServiceJourneyState state = journeyStates.get(journeyWrapper.getUuid());
        if (state == null) {
            journeyStates.put(journeyWrapper.getUuid(), new JourneyUpdateServiceJourneyState(journeyWrapper));
        } else {
            // An existing state keeps its identity and only takes the new wrapper, so references
            // already held to it see the update.
            state.setJourneyWrapper(journeyWrapper);
        }
    }

    @Override
    public void onJourneyRemoved(String viewJourneyUuid) {
        if (Log.D) Log.d(TAG, "onJourneyRemoved()");
        JourneyUpdateServiceJourneyState state = journeyStates.remove(viewJourneyUuid);
        if (state != null) {
            // Flagged invalid as it leaves the map, so anything still holding this state can tell
            // that the journey is gone.
            state.setInvalid(true);
        }
    }

    @Override
    public void stopService() {
        stopSelf();
    }
}
