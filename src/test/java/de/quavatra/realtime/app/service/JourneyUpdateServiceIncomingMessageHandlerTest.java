package de.quavatra.realtime.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;

import de.quavatra.realtime.app.model.journeywrapper.JourneyWrapper;
import de.quavatra.realtime.app.ura.response.JourneyJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JourneyUpdateServiceIncomingMessageHandlerTest {

    @Test
    public void passesEachMessageToTheDelegateAndTheClientHolder() throws RemoteException {
        List<Object> calls = new ArrayList<>();
        JourneyUpdateServiceClient clients = new JourneyUpdateServiceClient();
        HandlerThread thread = new HandlerThread("journey updates");
        thread.start();
        Looper looper = thread.getLooper();
        Messenger service = new Messenger(new JourneyUpdateServiceIncomingMessageHandler(looper,
                new JourneyUpdateServiceIncomingMessageHandler.JourneyUpdateServiceIncomingMessageDelegate() {
                    public void onJourneyAdded(JourneyWrapper journeyWrapper) {
                        calls.add(journeyWrapper);
                    }

                    public void onJourneyRemoved(String viewJourneyUuid) {
                        calls.add(viewJourneyUuid);
                    }

                    public void stopService() {
                        calls.add("stop");
                    }
                }, clients));
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()));
        JourneyWrapper journey = JourneyWrapper.getJourneyWrapperForJourney(JourneyJson.journey());

        service.send(JourneyUpdateServiceIncomingMessageHandler.newRegisterClientMessage(client));
        shadowOf(looper).idle();
        assertSame(client, clients.getClientMessenger());
        assertEquals(false, clients.setClientMessenger(client));

        service.send(JourneyUpdateServiceIncomingMessageHandler.newOnJourneyAddedMessage(journey));
        service.send(JourneyUpdateServiceIncomingMessageHandler.newOnJourneyRemovedMessage("j1"));
        service.send(JourneyUpdateServiceIncomingMessageHandler.newStopServiceMessage());
        service.send(JourneyUpdateServiceIncomingMessageHandler.newUnregisterClientMessage(client));
        shadowOf(looper).idle();
        assertEquals(List.of(journey, "j1", "stop"), calls);
        assertNull(clients.getClientMessenger());

        assertThrows(IllegalArgumentException.class, () -> JourneyUpdateServiceIncomingMessageHandler.newOnJourneyAddedMessage(null));
        assertThrows(IllegalArgumentException.class, () -> JourneyUpdateServiceIncomingMessageHandler.newOnJourneyRemovedMessage(null));
        thread.quit();
    }
}
