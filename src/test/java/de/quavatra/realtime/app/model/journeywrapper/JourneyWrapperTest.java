/*
 * Checks how JourneyWrapper follows a fixture journey over time. The fixture is a walk, then a
 * ride with a wait before it, then a last trip, with times given as T0 plus whole minutes. The
 * tests ask which element and step are current or next at a given time, how far progress has gone,
 * and which stop comes next. They also cover how urgent an update is, plausibility checks that
 * make getJourneyWrapperForJourney return null, and how JourneyInstruction compares with and
 * without time stamps. Each test gets a fresh wrapper built from a fresh fixture journey.
 */
package de.quavatra.realtime.app.model.journeywrapper;

import static de.quavatra.realtime.app.ura.response.JourneyJson.MIN;
import static de.quavatra.realtime.app.ura.response.JourneyJson.T0;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.quavatra.realtime.app.delegate.JourneyInstruction;
import de.quavatra.realtime.app.ura.response.JourneyJson;
import de.quavatra.realtime.app.ura.response.data.Journey;
import de.quavatra.realtime.app.ura.response.data.StopPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JourneyWrapperTest {

    /**
     * Built from an unchanged fixture journey; rejectsJourneysThatAreNotPlausible builds its own
     * altered copies instead.
     */
    private final JourneyWrapper wrapper = JourneyWrapper.getJourneyWrapperForJourney(JourneyJson.journey());

    /**
     * The next location at the times used here is always a stop, so the cast holds.
     */
    private String nextStopId(long time) {
        return ((StopPoint) wrapper.getNextStepLocation(time)).getStopPointId();
    }

    @Test
    public void followsTheWalkStepByStep() {
        // One minute in, the walk (element 0) is current and the ride (element 1) is next.
        long time = T0 + MIN;
        assertEquals(0, wrapper.indexOfCurrentElement(time));
        assertEquals(1, wrapper.indexOfFollowingElement(time));
        assertEquals(4, wrapper.getStepCountForElement(0));
        // the second route instruction starts after the first one's 120 s and lasts 180 s
        JourneyStep step = wrapper.getStep(0, 2);
        assertEquals(T0 + 2 * MIN, step.getBestDepartureTimeInUnixEpochMillis());
        assertEquals(T0 + 5 * MIN, step.getBestArrivalTimeInUnixEpochMillis());
        assertEquals(1, wrapper.indexPathOfCurrentStep(time).stepIndex);
        assertEquals(2, wrapper.indexPathOfFollowingStep(time).stepIndex);
        // At this time, progress from the current step towards the following step is 0.2.
        assertEquals(0.2f, wrapper.getProgressTowardsFollowingStep(time), 1e-6f);
        assertEquals("1001", nextStopId(time));
        assertTrue(wrapper.isLastStepOfElement(0, 3));
    }

    @Test
    public void followsTheRideAndTheWaitBeforeIt() {
        long waiting = T0 + 6 * MIN;
        // At T0 + 6 min the walk is over and the ride has not yet started, so no element or step
        // is current and progress is 0.
        assertEquals(-1, wrapper.indexOfCurrentElement(waiting));
        assertNull(wrapper.indexPathOfCurrentStep(waiting));
        assertEquals(0f, wrapper.getProgressTowardsFollowingStep(waiting), 0f);
        assertEquals("1001", nextStopId(waiting));

        long riding = T0 + 10 * MIN;
        assertEquals(1, wrapper.indexOfCurrentElement(riding));
        assertEquals(2, wrapper.indexOfFollowingElement(riding));
        // the estimated departure (T0 + 8 min) counts, not the scheduled one
        assertEquals(T0 + 8 * MIN, wrapper.getStep(1, 0).getBestDepartureTimeInUnixEpochMillis());
        // At T0 + 10 min the ride is halfway towards its following step.
        assertEquals(0.5f, wrapper.getProgressTowardsFollowingStep(riding), 1e-6f);
        assertEquals("2001", nextStopId(riding));
        assertEquals("3001", nextStopId(T0 + 13 * MIN));
        // at the arrival no step of the ride follows, and its end is next
        assertEquals("3001", nextStopId(T0 + 20 * MIN));
        // At T0 + 25 min no element follows.
        assertEquals(-1, wrapper.indexOfFollowingElement(T0 + 25 * MIN));
        // At T0 + 40 min, which is after the 30-minute journey, there is no next location.
        assertNull(wrapper.getNextStepLocation(T0 + 40 * MIN));
    }

    @Test
    public void tellsUrgencyChangesAndLinks() {
        // Urgency by time before the start: two days before gives MORE_THAN_24_H, 120 min before
        // gives LESS_THAN_24_H, 30 min before gives LESS_THAN_1_H, and from 1 min before until the
        // end it is ACTIVE.
        assertEquals(JourneyWrapper.UpdateUrgency.MORE_THAN_24_H, wrapper.getUpdateUrgency(T0 - 2 * 24 * 60 * MIN));
        assertEquals(JourneyWrapper.UpdateUrgency.LESS_THAN_24_H, wrapper.getUpdateUrgency(T0 - 120 * MIN));
        assertEquals(JourneyWrapper.UpdateUrgency.LESS_THAN_1_H, wrapper.getUpdateUrgency(T0 - 30 * MIN));
        assertEquals(JourneyWrapper.UpdateUrgency.ACTIVE, wrapper.getUpdateUrgency(T0 - MIN));
        assertEquals(JourneyWrapper.UpdateUrgency.ACTIVE, wrapper.getUpdateUrgency(T0 + 10 * MIN));
        // At T0 + 31 min, past the 30-minute end, the journey is FINISHED.
        assertEquals(JourneyWrapper.UpdateUrgency.FINISHED, wrapper.getUpdateUrgency(T0 + 31 * MIN));
        // three trips, and the line change link keeps the passenger on board
        assertEquals(1, wrapper.getNumberOfChanges());
        assertEquals("r1", wrapper.getLinkToNextElement(0).getTarget());
        assertEquals("r1", wrapper.getLinkFromPreviousElement("w2").getSource());
        assertEquals(30, wrapper.getTotalDurationInFullMin());
        // The wrapper reports the fixture's current time, 1,000,000 ms before T0.
        assertEquals(T0 - 1_000_000L, wrapper.getCurrentTimeInUnixEpochMillis());
    }

    @Test
    public void rejectsJourneysThatAreNotPlausible() {
        Journey conflicting = JourneyJson.journey();
        // Moving the ride's departure to T0 + 1 min overlaps the walk, so the journey is rejected.
        conflicting.getTripElements().get(1).getStart().setEstimatedDepartureInUnixEpochMillis(T0 + MIN);
        assertNull(JourneyWrapper.getJourneyWrapperForJourney(conflicting));
        Journey backwards = JourneyJson.journey();
        // An end before the start is rejected.
        backwards.setEndTimeInUnixEpochMillis(T0 - MIN);
        assertNull(JourneyWrapper.getJourneyWrapperForJourney(backwards));
        Journey empty = JourneyJson.journey();
        empty.setElementList(new ArrayList<>());
        assertNull(JourneyWrapper.getJourneyWrapperForJourney(empty));
        Journey noEnd = JourneyJson.journey();
        noEnd.setEndLocation(null);
        assertNull(JourneyWrapper.getJourneyWrapperForJourney(noEnd));
        empty.setStatus(Journey.Status.UnknownId);
        // With status UnknownId, even a journey without elements gets a wrapper.
        assertNotNull(JourneyWrapper.getJourneyWrapperForJourney(empty));
        // journeys without a UUID are taken, and their equal wrappers are found in a set
        Journey noUuid = JourneyJson.journey();
        noUuid.setUuid(null);
        JourneyWrapper withoutUuid = JourneyWrapper.getJourneyWrapperForJourney(noUuid);
        assertTrue(new HashSet<>(List.of(withoutUuid)).contains(JourneyWrapper.getJourneyWrapperForJourney(noUuid)));
    }

    @Test
    public void instructionsCompareWithAndWithoutTimes() {
        JourneyInstruction instruction = new JourneyInstruction();
        instruction.setType(JourneyInstruction.JourneyInstructionType.BOARDING);
        instruction.setNextElementLineName("5");
        instruction.setNextElementStartTimeInUnixEpochMillis(T0);
        instruction.setJourney(wrapper);

        // The clone is a new instruction that shares the same journey wrapper.
        JourneyInstruction copy = instruction.clone();
        assertNotSame(instruction, copy);
        assertSame(wrapper, copy.getJourney());
        assertTrue(instruction.equalsIncludingTimeStamps(copy));

        copy.setLastUpdateTimeInUnixEpochMillis(T0);
        // The last update time counts in neither comparison.
        assertTrue(instruction.equalsIncludingTimeStamps(copy));
        copy.setNextElementStartTimeInUnixEpochMillis(T0 + MIN);
        assertEquals(instruction, copy);
        assertEquals(instruction.hashCode(), copy.hashCode());
        // A different next start time breaks equalsIncludingTimeStamps only; equals and hashCode
        // still match.
        assertFalse(instruction.equalsIncludingTimeStamps(copy));
        copy.setNextElementLineName("7");
        // A different line name breaks plain equality too.
        assertFalse(instruction.equals(copy));
    }
}
