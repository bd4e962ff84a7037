/*
 * Checks journey planning through Ura3AppClient against a local TransitServer. One helper sends a
 * fixed start address, destination, time and departure-or-arrival flag. The test checks the
 * journeys returned for both kinds of search, and that a search made after the server is stopped
 * yields null.
 */
package de.quavatra.realtime.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.quavatra.realtime.app.ServerTestSupport;
import de.quavatra.realtime.app.model.journeywrapper.JourneyWrapper;
import de.quavatra.realtime.app.ura.query.Ura3JourneyQuery;
import de.quavatra.realtime.app.ura.response.data.Address;
import de.quavatra.realtime.app.ura.response.data.Journey;
import de.quavatra.realtime.app.ura.response.data.JourneyResults;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.data.PublicTransportTrip;
import de.quavatra.realtime.app.ura.response.data.StopPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TransitServer;

@RunWith(RobolectricTestRunner.class)
public class Ura3AppClientTest {

    /**
     * Builds the query and runs it synchronously, returning whatever startOneTimeQueryWithResults
     * gives; a null result passes the cast unchanged, which the test's last assertion depends on.
     */
    private JourneyResults search(long time, boolean arrival) {
        Address start = new Address();
        start.setStreetName("Lake Road");
        start.setLatitude(50.7770);
        start.setLongitude(6.0920);
        Location destination = new Location();
        destination.setLatitude(50.7797);
        destination.setLongitude(6.0710);
        Ura3JourneyQuery query = new Ura3JourneyQuery();
        query.setStart(start);
        query.setDestination(destination);
        query.setTimeInUnixEpochMillis(time);
        query.setArrivalTime(arrival);
        Ura3AppClient client = new Ura3AppClient(RuntimeEnvironment.getApplication());
        // Null goes where the live-data tests pass the method that starts the query, because here
        // the query is run directly on the next line.
        client.setQuery(query, null);
        return (JourneyResults) client.startOneTimeQueryWithResults();
    }

    @Test
    public void plansJourneysThatLeaveAfterOrArriveBeforeTheTime() throws Exception {
        TransitServer server = ServerTestSupport.startServer();
        long now = System.currentTimeMillis();
        try {
            JourneyResults departures = search(now, false);
            assertEquals(3, departures.getResultList().size());
            for (Journey journey : departures.getResultList()) {
                assertNotNull(JourneyWrapper.getJourneyWrapperForJourney(journey));
                assertTrue(journey.getStartTimeInUnixEpochMillis() >= now);
                assertEquals("Lake Road", journey.getStartLocation().getDescription());
                // The cast requires the second trip element to be the ride; a journey shaped
                // otherwise fails with a ClassCastException rather than an assertion.
                PublicTransportTrip ride = (PublicTransportTrip) journey.getTripElements().get(1);
                assertEquals("1001", ((StopPoint) ride.getStart().getLocation()).getStopPointId());
                assertEquals("Market Square", ride.getHaltList().get(0).getLocation().getDescription());
            }
            // Two hours in milliseconds (2 * 60 minutes of 60,000 ms each), so the arrival search
            // asks for journeys that end no later than now plus 7,200,000 ms.
            long latest = now + 2 * 60 * 60_000L;
            for (Journey journey : search(latest, true).getResultList()) {
                assertTrue(journey.getEndTimeInUnixEpochMillis() <= latest);
            }
        } finally {
            server.stop();
        }
        // With no server listening, the same search must give null rather than throw.
        assertNull(search(now, false));
    }
}
