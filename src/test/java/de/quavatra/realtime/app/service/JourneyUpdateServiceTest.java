/*
 * Drives the journey update service through the Messenger that its onBind returns, as a bound
 * client would. Each sent message is only handled when the main looper is idled, so every send is
 * followed by idle() before the service's journey state map or stop flag is checked. A second test
 * runs the incoming message handler on its own against a client holder to cover registering and
 * unregistering a client messenger.
 */
package de.quavatra.realtime.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;

import de.quavatra.realtime.app.model.journeywrapper.JourneyWrapper;
import de.quavatra.realtime.app.ura.response.JourneyJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JourneyUpdateServiceTest {

    @Test
    public void keepsOneStatePerJourneyDropsRemovedOnesAndStopsOnRequest() throws RemoteException {
        JourneyUpdateService service = Robolectric.buildService(JourneyUpdateService.class).create().get();
        Messenger messenger = new Messenger(service.onBind(new Intent(service, JourneyUpdateService.class)));
        // Both wrappers are parsed from the same journey JSON and share a uuid, so the second add
        // acts as an update of the first.
        JourneyWrapper journey = JourneyWrapper.getJourneyWrapperForJourney(JourneyJson.journey());
        JourneyWrapper update = JourneyWrapper.getJourneyWrapperForJourney(JourneyJson.journey());

        messenger.send(JourneyUpdateServiceIncomingMessageHandler.newOnJourneyAddedMessage(journey));
        shadowOf(Looper.getMainLooper()).idle();
        JourneyUpdateServiceJourneyState state = service.journeyStates.get(journey.getUuid());
        assertSame(journey, state.getJourneyWrapper());

        // Re-adding a journey with a known uuid replaces the wrapper in its entry, keeps the map
        // at one entry and leaves the earlier state valid.
        messenger.send(JourneyUpdateServiceIncomingMessageHandler.newOnJourneyAddedMessage(update));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, service.journeyStates.size());
        assertSame(update, service.journeyStates.get(journey.getUuid()).getJourneyWrapper());
        assertFalse(state.isInvalid());

        // Removal invalidates the state object read above and drops its entry; an empty map alone
        // does not make the service stop itself.
        messenger.send(JourneyUpdateServiceIncomingMessageHandler.newOnJourneyRemovedMessage(journey.getUuid()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(state.isInvalid());
        assertTrue(service.journeyStates.isEmpty());
        assertFalse(shadowOf(service).isStoppedBySelf());

        messenger.send(JourneyUpdateServiceIncomingMessageHandler.newStopServiceMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Null journeys and null uuids are rejected when the message is built, before anything
        // could be sent.
        assertThrows(IllegalArgumentException.class, () -> JourneyUpdateServiceIncomingMessageHandler.newOnJourneyAddedMessage(null));
        assertThrows(IllegalArgumentException.class, () -> JourneyUpdateServiceIncomingMessageHandler.newOnJourneyRemovedMessage(null));
    }

    @Test
    public void holdsOneClientMessengerUntilItUnregisters() throws RemoteException {
        JourneyUpdateServiceClient clients = new JourneyUpdateServiceClient();
        Messenger handler = new Messenger(new JourneyUpdateServiceIncomingMessageHandler(Looper.getMainLooper(), null, clients));
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()));
        handler.send(JourneyUpdateServiceIncomingMessageHandler.newRegisterClientMessage(client));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(client, clients.getClientMessenger());
        // Setting the messenger that is already registered returns false.
        assertFalse(clients.setClientMessenger(client));

        // Unregistering the registered messenger sets the holder back to null.
        handler.send(JourneyUpdateServiceIncomingMessageHandler.newUnregisterClientMessage(client));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(clients.getClientMessenger());
    }
}
