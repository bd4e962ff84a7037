/*
 * Checks how the Gson-based parser turns response JSON into the data model: the type field chooses
 * the concrete class, journeys keep their element order, written data reads back equal, and
 * malformed text either throws UraException or yields null. It also pins the equality and
 * deep-copy rules of locations, trips and journeys, which the round-trip checks depend on. Most
 * journey checks start from the shared JourneyJson fixture.
 */
package de.quavatra.realtime.app.ura.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.quavatra.realtime.app.ura.exception.UraException;
import de.quavatra.realtime.app.ura.response.data.Address;
import de.quavatra.realtime.app.ura.response.data.GeoCoordinate;
import de.quavatra.realtime.app.ura.response.data.IndividualTrip;
import de.quavatra.realtime.app.ura.response.data.Journey;
import de.quavatra.realtime.app.ura.response.data.JourneyElement;
import de.quavatra.realtime.app.ura.response.data.JourneyLinkElement;
import de.quavatra.realtime.app.ura.response.data.JourneyResults;
import de.quavatra.realtime.app.ura.response.data.LineChange;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.data.LocationResults;
import de.quavatra.realtime.app.ura.response.data.MyLocation;
import de.quavatra.realtime.app.ura.response.data.Prediction;
import de.quavatra.realtime.app.ura.response.data.PublicTransportTrip;
import de.quavatra.realtime.app.ura.response.data.Stop;
import de.quavatra.realtime.app.ura.response.data.StopPoint;
import de.quavatra.realtime.app.ura.response.data.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Ura3GsonResponseParserTest {

    private final Ura3GsonResponseParser parser = new Ura3GsonResponseParser();

    /**
     * Maps each object to its runtime class so a test can assert, element by element, which
     * subclass the type field produced.
     */
    private static List<Class<?>> classes(List<?> objects) {
        List<Class<?>> result = new ArrayList<>();
        for (Object object : objects) {
            result.add(object.getClass());
        }
        return result;
    }

    @Test
    public void readsEachKindOfLocationAsItsClass() {
        LocationResults results = (LocationResults) parser.parseData("{\"type\": \"LocationResults\", \"resultList\": ["
                + "{\"type\": \"StopPoint\", \"stopPointId\": \"1001\", \"stopPointName\": \"Central Station\", \"towards\": \"Market Square\"},"
                + "{\"type\": \"Address\", \"streetName\": \"Lake Road\", \"zipCode\": \"52062\", \"city\": \"Springfield\"},"
                + "{\"type\": \"Stop\", \"stopId\": \"S1\", \"name\": \"Central\"},"
                + "{\"type\": \"MyLocation\", \"latitude\": 1.5, \"longitude\": 2.5},"
                + "{\"type\": \"Poi\", \"latitude\": 1.0, \"longitude\": 2.0}]}");
        // A type the parser does not know, here Poi, still yields a plain Location rather than
        // failing or being skipped.
        assertEquals(List.of(StopPoint.class, Address.class, Stop.class, MyLocation.class, Location.class), classes(results.getResultList()));
        assertEquals("Central Station", results.getResultList().get(0).getDescription());
        // An address description is the street, then zip and city: Lake Road, 52062 Springfield.
        assertEquals("Lake Road, 52062 Springfield", results.getResultList().get(1).getDescription());
        assertEquals("Central", results.getResultList().get(2).getDescription());

        // A location on its own at the top level is parsed into its subclass as well.
        Location single = (Location) parser.parseData("{\"type\": \"StopPoint\", \"stopPointId\": \"2001\"}");
        assertEquals("2001", ((StopPoint) single).getStopPointId());
    }

    @Test
    public void readsJourneysWithTheirElementsInOrder() {
        Journey journey = JourneyJson.journey();
        assertEquals(List.of(IndividualTrip.class, JourneyLinkElement.class, PublicTransportTrip.class, LineChange.class, IndividualTrip.class),
                classes(journey.getElementList()));
        assertEquals(Address.class, journey.getStartLocation().getClass());
        // The start is an address while the end carries no known subtype and stays a plain
        // Location.
        assertEquals(Location.class, journey.getEndLocation().getClass());
        IndividualTrip walk = (IndividualTrip) journey.getElementList().get(0);
        assertEquals(new GeoCoordinate(50.7766, 6.0913), walk.getPathData().getCoordinates().get(1));
        assertEquals("Turn left", walk.getPathData().getRouteInstructions().get(1).getInstruction());
        // getTripElements has only one element ahead of the ride, where the element list has two,
        // so the ride is read at index 1 here.
        PublicTransportTrip ride = (PublicTransportTrip) journey.getTripElements().get(1);
        assertEquals("Market Square", ((StopPoint) ride.getHaltList().get(0).getLocation()).getStopPointName());
        assertEquals("Works on line 5", ((TextMessage) journey.getMessageList().get(0)).getText());
        assertEquals("w2", journey.getLinkElements().get(1).getTarget());

        // Embeds the fixture journey in a result list whose type is filled in by String.format, so
        // both list types run over identical content.
        String list = "{\"type\": \"%s\", \"resultList\": [" + JourneyJson.text() + "]}";
        JourneyResults results = (JourneyResults) parser.parseData(String.format(list, "JourneyResults"));
        assertEquals(journey.getElementList(), results.getResultList().get(0).getElementList());
        // The alternative result type parses to the same JourneyResults class but keeps its own
        // type string.
        JourneyResults alternatives = (JourneyResults) parser.parseData(String.format(list, "JourneyAlternativeResults"));
        assertEquals("JourneyAlternativeResults", alternatives.getType());
    }

    @Test
    public void writtenJourneysAndLocationsReadBackEqual() {
        Journey journey = JourneyJson.journey();
        // writeJourneyData output must parse back to an equal journey, with elements and start
        // location equal as well.
        Journey back = (Journey) parser.parseData(parser.writeJourneyData(journey));
        assertEquals(journey, back);
        assertEquals(journey.getElementList(), back.getElementList());
        assertEquals(journey.getStartLocation(), back.getStartLocation());

        Location position = new Location();
        position.setLatitude(50.5);
        position.setLongitude(6.5);
        assertEquals(position, parser.parseData(parser.writeLocationData(position)));
        MyLocation mine = new MyLocation();
        // A MyLocation with no fields set still comes back as MyLocation, so the written form
        // keeps the subtype.
        assertEquals(MyLocation.class, parser.parseData(parser.writeLocationData(mine)).getClass());
    }

    @Test
    public void rejectsTextThatIsNotUraJson() {
        // Malformed JSON, non-JSON text and an unknown element type inside a journey all throw
        // UraException.
        assertThrows(UraException.class, () -> parser.parseData("{broken"));
        assertThrows(UraException.class, () -> parser.parseData("<html>error</html>"));
        assertThrows(UraException.class, () -> parser.parseData(JourneyJson.text().replace("\"LineChange\"", "\"Teleport\"")));
        // Well-formed JSON that is not a known typed object, such as an array, an unknown
        // top-level type or a missing type field, returns null instead of throwing.
        assertNull(parser.parseData("[1, 2]"));
        assertNull(parser.parseData("{\"type\": \"Weather\"}"));
        assertNull(parser.parseData("{\"resultList\": []}"));
    }

    @Test
    public void copiesAJourneyDeeply() {
        Journey journey = JourneyJson.journey();
        Journey copy = journey.copy();
        assertNotSame(journey, copy);
        assertEquals(journey, copy);
        assertEquals(journey.getElementList(), copy.getElementList());
        // Changing a departure in the copy makes its elements differ from the original's, so the
        // copy shares no trip start with the original.
        copy.getTripElements().get(0).getStart().setEstimatedDepartureInUnixEpochMillis(0);
        assertNotEquals(journey.getElementList(), copy.getElementList());
    }

    @Test
    public void equalityRulesOfLocationsAndTrips() {
        Location a = new Location();
        // Plain locations are equal by coordinates and then have matching hash codes.
        a.setLatitude(1);
        a.setLongitude(2);
        Location b = new Location();
        b.setLatitude(1);
        b.setLongitude(2);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.setLongitude(3);
        assertNotEquals(a, b);

        StopPoint point = new StopPoint();
        // A stop point without an id is not equal even to itself.
        assertNotEquals(point, point);
        point.setStopPointId("1001");
        StopPoint samePoint = new StopPoint();
        samePoint.setStopPointId("1001");
        assertEquals(point, samePoint);
        // With equal ids, a coordinate difference still breaks equality.
        samePoint.setLatitude(5);
        assertNotEquals(point, samePoint);
        Stop stop = new Stop();
        stop.setStopId("1001");
        // A Stop and a StopPoint with the same id are unequal, so the class takes part in
        // equality.
        assertNotEquals(point, stop);
        Stop otherStop = new Stop();
        otherStop.setStopId("1002");
        assertNotEquals(stop, otherStop);

        Journey journey = JourneyJson.journey();
        List<JourneyElement> elements = journey.getElementList();
        PublicTransportTrip ride = (PublicTransportTrip) elements.get(2);
        // The ride from a deep copy compares equal until its halt list changes, so halts take part
        // in trip equality.
        PublicTransportTrip rideCopy = (PublicTransportTrip) journey.copy().getElementList().get(2);
        assertEquals(ride, rideCopy);
        rideCopy.getHaltList().add(0, new Prediction());
        assertNotEquals(ride, rideCopy);
        IndividualTrip walk = new IndividualTrip();
        PublicTransportTrip emptyRide = new PublicTransportTrip();
        // Two empty trips of different kinds are unequal, while two empty walks are equal.
        assertNotEquals(walk, emptyRide);
        assertTrue(new IndividualTrip().equals(walk));
    }
}
