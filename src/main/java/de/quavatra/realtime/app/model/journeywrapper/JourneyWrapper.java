/*
 * Wraps a Journey and lays out its trip elements as steps addressed by an element index and a step
 * index, then answers time-based questions over that layout: which element or step is current or
 * next, how far the traveller has got between steps, where the next step is, and how urgently the
 * journey needs updating. A public transport trip's steps are its start, each halt and its end; an
 * individual trip's steps are its start, each route instruction and its end. The step-count
 * methods and the step-lookup methods must agree on this layout, because every index search loops
 * up to a count and calls getStep for each index. getJourneyWrapperForJourney returns null for
 * journeys that fail a plausibility check, and equality and hashing go by the journey's UUID.
 */
package de.quavatra.realtime.app.model.journeywrapper;

import android.text.format.DateUtils;

import de.quavatra.realtime.app.ura.response.data.IndividualTrip;
import de.quavatra.realtime.app.ura.response.data.Journey;
import de.quavatra.realtime.app.ura.response.data.JourneyElement;
import de.quavatra.realtime.app.ura.response.data.JourneyLinkElement;
import de.quavatra.realtime.app.ura.response.data.JourneyTripElement;
import de.quavatra.realtime.app.ura.response.data.LineChange;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.data.Message;
import de.quavatra.realtime.app.ura.response.data.PublicTransportTrip;
import de.quavatra.realtime.app.ura.response.data.TextMessage;
import de.quavatra.realtime.app.ura.response.data.TripChange;
import de.quavatra.realtime.app.ura.response.data.UraResponseEntity;
import de.quavatra.realtime.app.util.Log;
import de.quavatra.realtime.app.util.configuration.Configuration;

import java.util.HashMap;
import java.util.List;

/**
 * Most getters delegate to the wrapped journey; the wrapper's own mutable state is only the
 * current-time value and the display message.
 */
public class JourneyWrapper extends UraResponseEntity {

    private final static String TAG = JourneyWrapper.class.getName();

    // Fields
    private final Journey journey;

    /**
     * Holds the field default of zero until the constructor's Math.max runs. None of the index or
     * progress queries read it, because they take the time as a parameter instead.
     */
    private long currentTimeInUnixEpochMillis;

    /**
     * Only the getter and setter touch this; no other method in the class reads it.
     */
    private TextMessage displayMessage;

    // Constructor(s)

    protected JourneyWrapper(final Journey journey) {
        if (Log.V)
            Log.v(TAG, "new JourneyWrapper()");

        // Rejecting null here matters because nearly every delegate dereferences journey without a
        // check.
        if (journey == null)
            throw new IllegalArgumentException("You may not create a wrapper for a null object.");

        this.journey = journey;
        // The field is still zero at this point, so this takes the server time when it is
        // positive: a server time of 5000 gives 5000, and a server time of -1 leaves 0.
        this.currentTimeInUnixEpochMillis = Math.max(this.currentTimeInUnixEpochMillis, this.journey.getCurrentServerTimeInUnixEpochMillis());
    }


    // ------------------------------------------------------------------------------------ //
    //  SECTION: Static Methods
    // ------------------------------------------------------------------------------------ //


    public static JourneyWrapper getJourneyWrapperForJourney(final Journey journey) {

        // The journey must not be null, because the plausibility check calls getStatus on it
        // before the constructor's own null check can run. Callers must handle a null result.
        if(JourneyWrapper.checkJourneyForPlausibility(journey))
            return new JourneyWrapper(journey);

        else return null;
    }

    /**
     * Order matters: an UnknownId status returns true before any other test, so such a journey is
     * wrapped even without locations or elements. Any other journey needs both locations, a
     * nonzero element count, a non-empty element list and no time conflicts.
     */
    private static boolean checkJourneyForPlausibility(final Journey journey) {
        if (Log.V)
            Log.v(TAG, "checkJourneyForPlausibility()");

        if (journey.getStatus() == Journey.Status.UnknownId) return true;

        if (journey.getStartLocation() == null) return false;

        if (journey.getEndLocation() == null) return false;

        if (journey.getElementCount() == 0) return false;

        if (journey.getElementList() == null || journey.getElementList().size() == 0) return false;

        return !journey.hasTimeConflicts();
    }

    // ------------------------------------------------------------------------------------ //
    //  SECTION: Element Access / Index Computation
    // ------------------------------------------------------------------------------------ //

    public JourneyTripElement getTripElement(int elementIndex) {
        if (Log.V)
            Log.v(TAG, "getTripElement() - elementIndex: " + elementIndex);

        // Yields null for a null list or an index at or past the size. A negative index is not
        // caught here and goes straight to List.get.
        JourneyTripElement element = null;

        if (this.journey.getTripElements() == null) {
            if (Log.E)
                Log.e(TAG, "getTripElement() - Cannot access journey element, because the Journey has no JourneyElements, yet.");
        }
        else if (elementIndex >= this.journey.getTripElements().size()) {
            if (Log.E)
                Log.e(TAG, "getTripElement() - Index " + elementIndex + " is out of bounds. There are only " + this.journey.getTripElements().size() + " journey elements.");
        }
        else
            element = this.journey.getTripElements().get(elementIndex);

        return element;
    }

    public int getStepCountForElement(int elementIndex) {
        if (Log.V)
            Log.v(TAG, "getStepCountForElement() - elementIndex: "+ elementIndex );

        // -1 means the element could not be fetched or has an unknown type; isLastStepOfElement
        // checks for exactly this value.
        int stepCount = -1;
        JourneyTripElement tripElement = this.getTripElement(elementIndex);

        if (tripElement == null) {
            if (Log.E)
                Log.e(TAG, "getStepCountForElement() - Cannot access journey element at index " + elementIndex);
        }
        else
            stepCount = this.getStepCountForElement(tripElement);

        return stepCount;
    }

    public JourneyStep getStep(IndexPath path) {
        // path must be non-null, since its fields are read directly.
        return getStep(path.elementIndex, path.stepIndex);
    }
    public JourneyStep getStep(int elementIndex, int stepIndex) {
        if (Log.V)
            Log.v(TAG, "getStep() - elementIndex: "+ elementIndex + ", stepIndex: " + stepIndex);

        // tripElement may be null here; the private overload turns that into a null step.
        final JourneyTripElement tripElement = getTripElement(elementIndex);

        return getStep(tripElement, stepIndex);
    }

    private JourneyStep getStep(final JourneyTripElement element, int stepIndex) {
        if (Log.V)
            Log.v(TAG, "getStep() - stepIndex: "+ stepIndex);

        JourneyStep step = null;

        JourneyElementType elementType = typeOfElement(element);
        // For a null or unknown element the count is -1, so the range check below rejects every
        // stepIndex, and getStart is never called on null.
        int elementStepCount = this.getStepCountForElement(element);

        if (stepIndex < 0 || stepIndex >= elementStepCount) {
            if (Log.E)
                Log.e(TAG, "getStep() - Index " + stepIndex + " out of range, journeyElement has " + elementStepCount + " children.");
        }
        else if (element.getStart() == null){
            if (Log.E)
                Log.e(TAG, "getStep() - Start of JourneyElement is not set.");
        }
        else if (elementType == JourneyElementType.PUBLIC_TRANSPORT_TRIP) {
            // The cast is safe because typeOfElement chose this type with instanceof.
            step = this.getStepForPublicTransportTrip((PublicTransportTrip) element, stepIndex);
        }
        else if (elementType == JourneyElementType.INDIVIDUAL_TRIP) {
            step = this.getStepForIndividualTrip((IndividualTrip) element, stepIndex);
        }
        else {
            if (Log.E)
                Log.e(TAG, "getStep() - Unknown subclass of JourneyElement. Cannot create JourneyStep.");
        }
        return step;
    }

    // ------------------------------------------------------------------------------------ //
    //  SECTION: Index Access Convenience Methods
    // ------------------------------------------------------------------------------------ //

    /**
     *
     * @return index of journey element that will be entered by the user next OR -1
     * if the user is currently in the last element of the journey.
     */
    public int indexOfFollowingElement(final long timeInUnixEpochMillis) {
        if (Log.V)
            Log.v(TAG, "indexOfFollowingElement() - timeInMillis: " + timeInUnixEpochMillis);

        // Returns the first element, in list order, whose step 0 departs strictly after the given
        // time, or -1 if there is none. For elements departing at 100, 200 and 300, a time of 200
        // gives 2. Every element needs a start, because step 0 is dereferenced without a null
        // check.
        int elementIndex = -1;

        if (this.journey.getTripElements() == null) {
            if (Log.E)
                Log.e(TAG, "indexOfFollowingElement() - The list of journey elements is not set.");
        }
        else {
            for (int i = 0; i < this.journey.getTripElements().size(); i++) {
                JourneyStep firstRelevantStep = this.getStep(i, 0);

                if (firstRelevantStep.getBestDepartureTimeInUnixEpochMillis() > timeInUnixEpochMillis) {
                    return i;
                }
            }
        }

        return elementIndex;
    }

    /**
     *
     * @return indexPath of journey step that will be entered by the user next OR null
     * if no following step can be determined.
     */
    public IndexPath indexPathOfFollowingStep(final long timeInUnixEpochMillis) {
        if (Log.V)
            Log.v(TAG, "indexPathOfFollowingStep() - timeInMillis: " + timeInUnixEpochMillis);

        IndexPath path = null;

        int currentElement = this.indexOfCurrentElement(timeInUnixEpochMillis);
        // Looks within the current element first. If the time falls in no element, or the current
        // element has no later step, the lookup moves to the next element.
        int stepIndex = currentElement != -1 ? indexOfFollowingStep(this.getTripElement(currentElement), timeInUnixEpochMillis) : -1;

        if (stepIndex == -1) {
            //Attempt to fetch a following element
            currentElement = indexOfFollowingElement(timeInUnixEpochMillis);
            // indexOfFollowingElement only picks an element whose step 0 departs after the time,
            // so this call returns 0 for it.
            stepIndex = currentElement != -1 ? indexOfFollowingStep(this.getTripElement(currentElement), timeInUnixEpochMillis) : -1;
        }

        if (currentElement != -1 && stepIndex != -1) {
            path = new IndexPath(currentElement, stepIndex);
        }

        return path;
    }

    /**
     *
     * @return index of JourneyStep that currently (at the passed timeInUnixEpochMillis) needs to be taken or -1
     * if the user is currently in the last step of their current journey leg.
     */
    public int indexOfFollowingStep(final JourneyTripElement element, final long timeInUnixEpochMillis) {
        if (Log.V)
            Log.v(TAG, "indexOfFollowingStep() - timeInMillis: " + timeInUnixEpochMillis);

        int stepIndex = -1;

        // An unknown element has a count of -1, so the loop is skipped and -1 comes back. For
        // steps departing at 100, 150 and 200, a time of 150 gives 2, a time of 50 gives 0, and a
        // time of 200 or later gives -1.
        int totalStepsInCurrentElement = this.getStepCountForElement(element);

        for (int i = 0; i < totalStepsInCurrentElement; i++) {
            JourneyStep potentialStep = this.getStep(element, i);

            if (potentialStep.getBestDepartureTimeInUnixEpochMillis() > timeInUnixEpochMillis) {
                return i;
            }
        }

        return stepIndex;
    }

    /**
     *
     * @return index of the element whose first departure and last arrival enclose the given time, or -1
     */
    public int indexOfCurrentElement(final long timeInUnixEpochMillis) {
        if (Log.V)
            Log.v(TAG, "indexOfCurrentElement() - timeInMillis: " + timeInUnixEpochMillis);

        // Both bounds are inclusive. If element 0 spans 100 to 200 and element 1 spans 250 to 400,
        // a time of 200 gives 0, 220 gives -1 (the gap between elements) and 250 gives 1.
        int elementIndex = -1;

        if (this.journey.getTripElements() == null) {
            if (Log.E)
                Log.e(TAG, "indexOfCurrentElement() - The list of journey elements is not set.");
        }
        else {
            for (int i = 0; i < this.journey.getTripElements().size(); i++) {
                JourneyStep firstRelevantStep = this.getStep(i, 0);
                // The last step index is count - 1, which is the end of the element in both
                // layouts.
                JourneyStep lastRelevantStep = this.getStep(i,this.getStepCountForElement(i) - 1 );

                if (firstRelevantStep.getBestDepartureTimeInUnixEpochMillis() <= timeInUnixEpochMillis &&
                        timeInUnixEpochMillis <= lastRelevantStep.getBestArrivalTimeInUnixEpochMillis()) {
                    return i;
                }
            }
        }

        return elementIndex;
    }

    /**
     *
     * @return indexPath of currently active step OR null, if the current indexPath cannot be determined (e.g. because the journey has not started yet)
     */
    public IndexPath indexPathOfCurrentStep(final long timeInUnixEpochMillis) {
        if (Log.V)
            Log.v(TAG, "indexPathOfCurrentStep() - timeInMillis: " + timeInUnixEpochMillis);

        IndexPath path = null;

        int currentElement = this.indexOfCurrentElement(timeInUnixEpochMillis);
        // Yields null before the journey starts, in gaps between elements, and in an element's
        // last step, where indexOfCurrentStep returns -1.
        int stepIndex = currentElement != -1 ? indexOfCurrentStep(this.getTripElement(currentElement), timeInUnixEpochMillis) : -1;

        if (stepIndex != -1) {
            path = new IndexPath(currentElement, stepIndex);
        }
        return path;
    }

    /**
     *
     * @return index of JourneyStep that currently (at the passed timeInUnixEpochMillis) is active or -1 if in the last step of the element
     */
    public int indexOfCurrentStep(final JourneyTripElement element, final long timeInUnixEpochMillis) {
        if (Log.V)
            Log.v(TAG, "indexOfCurrentStep() - timeInMillis: " + timeInUnixEpochMillis);

        int stepIndex = -1;

        // Looks one step ahead and returns the first i whose successor i + 1 departs after the
        // time. For departures of 100, 150 and 200, a time of 160 gives 1, a time of 90 gives 0
        // (step 0 has not departed yet), and a time of 210 gives -1.
        int totalStepsInCurrentElement = this.getStepCountForElement(element);

        for (int i = 0; i < totalStepsInCurrentElement - 1; i++) {
            JourneyStep potentialStep = this.getStep(element, i + 1);

            if (potentialStep.getBestDepartureTimeInUnixEpochMillis() > timeInUnixEpochMillis) {
                return i;
            }
        }

        return stepIndex;
    }

    /**
     *
     * @return Next step in the journey or null if no step in the future has been found.
     */
    public JourneyStep getNextStep(final long timeInUnixEpochMillis) {
        // Answers only inside a current element. When indexOfFollowingStep returns -1,
        // getStep(elementIndex, -1) fails its range check, so the result is null.
        final int elementIndex = indexOfCurrentElement(timeInUnixEpochMillis);

        if(elementIndex >= 0) {
            // The index came from iterating this same list, so it is within bounds.
            final JourneyTripElement element = this.getTripElements().get(elementIndex);
            final int stepIndex = indexOfFollowingStep(element, timeInUnixEpochMillis);

            return getStep(elementIndex, stepIndex);
        }
        else return null;
    }

    /**
     * @return Location of the following step or null, if no next step can be determined.
     */
    public Location getNextStepLocation(final long timeInUnixEpochMillis) {
        // Retrieve current element and infer the location from it.
        int elementIndex = this.indexOfCurrentElement(timeInUnixEpochMillis);
        // When the time lies in no element, the start of the next element that departs later is
        // used; if there is no such element, the result is null.
        if (elementIndex == -1) {
            // The current element is unknown.

            // Strategies:
            // i) determine the element, where currentTime is after the element started and before it has ended
            // ii) if i) fails, fall back to the upcoming element -> this is what is done

            elementIndex = this.indexOfFollowingElement(timeInUnixEpochMillis);
            if (elementIndex >= 0) {
                JourneyTripElement element = this.getTripElement(elementIndex);
                // We have a following element! Return it's start location
                return element.getStart().getLocation();
            } else {
                return null;
            }
        } else if (elementIndex >= 0) {
            // We found the current element! Retrieve and return the following step
            JourneyTripElement element = this.getTripElement(elementIndex);

            // For an individual trip, the trip's end is returned, not the position of the next
            // route instruction.
            if (element instanceof IndividualTrip) {
                // For individual trips, we simply return the waypoint:
                return element.getEnd().getLocation();
            } else {
                // For public transport trips, we are in the trip object with all the prediction steps. Find the index of the current step:
                return this.getNextStepLocationForPublicTransportTrip(element, timeInUnixEpochMillis);
            }
        } else {
            return this.getStartLocation();
        }
    }

    private Location getNextStepLocationForPublicTransportTrip(JourneyTripElement element, long currentTimeInUnixEpochMillis) {
        if (Log.V)
            Log.v(TAG, "getNextStepLocationForPublicTransportTrip()");

        // This recomputes the element index from the time; it is used only to size the layout.
        // With 3 halts the layout has 5 steps: a following step of 2 gives halt 1, and a following
        // step of 4 gives the end.
        final int currentElementIndex = indexOfCurrentElement(currentTimeInUnixEpochMillis);
        int indexOfFollowingStepOfElement = this.indexOfFollowingStep(element, currentTimeInUnixEpochMillis);

        // The step index follows the public transport layout: 0 is boarding at the start, the last
        // index is the end, and anything between maps to halt index - 1. With no following step
        // (-1) the end is next as well.
        if (indexOfFollowingStepOfElement == 0) {
            // The following step is the boarding. Return the start location
            return element.getStart().getLocation();
        } else if (indexOfFollowingStepOfElement == -1
                || indexOfFollowingStepOfElement == this.getStepCountForElement(currentElementIndex) - 1) {
            // The following step is the de-boarding. Return the end location
            return element.getEnd().getLocation();
        } else {
            // Some step between boarding and de-boarding. Return the current stop
            return ((PublicTransportTrip) element).getHaltList().get(indexOfFollowingStepOfElement - 1).getLocation();
        }

    }

    public boolean isLastStepOfElement(int elementIndex, int stepIndex) {
        if (Log.V)
            Log.v(TAG, "isLastStepOfElement() - elementIndex: " + elementIndex + ", stepIndex: " + stepIndex);

        int stepCount = this.getStepCountForElement(elementIndex);
        // For a count of 5, only stepIndex 4 yields true; a count of -1 yields false for every
        // stepIndex.
        return stepCount == -1 ? false : stepIndex == stepCount - 1;
    }

    public float getProgressTowardsFollowingStep(long currentTimeInUnixEpochMillis) {
        if (Log.V)
            Log.v(TAG, "getProgressTowardsFollowingStep()");

        // The two paths can lie in different elements, when the following step falls back to the
        // next element.
        IndexPath startPath = this.indexPathOfCurrentStep(currentTimeInUnixEpochMillis);
        IndexPath endPath = this.indexPathOfFollowingStep(currentTimeInUnixEpochMillis);

        // 0 means no step is current yet, for example before the start or in a gap between
        // elements; 1 means no step follows.
        if (startPath == null) {
            return 0.0f;
        } else if (endPath == null){
            return 1.0f;
        }

        JourneyStep start = this.getStep(startPath);
        JourneyStep end = this.getStep(endPath);

        long startDeparture = start.getBestDepartureTimeInUnixEpochMillis();
        long endArrivalTime = end.getBestArrivalTimeInUnixEpochMillis();
        long endDepartureTime = end.getBestDepartureTimeInUnixEpochMillis();

        // The following step always departs after the current time, so this test reduces in effect
        // to whether its arrival has already passed.
        if (currentTimeInUnixEpochMillis > endArrivalTime && currentTimeInUnixEpochMillis < endDepartureTime) {
            // Special case: In this situation, the user has already arrived at the next stop and is currently waiting
            return 1.0f;
        } else {

            // A zero or negative span becomes 1 ms, so the division cannot be by zero. For a
            // departure at 1000, an arrival at 3000 and a time of 2500, the result is 1500 / 2000
            // = 0.75; the outer max turns any negative progress into 0.
            long duration = Math.max(1, endArrivalTime - startDeparture);
            long progress = currentTimeInUnixEpochMillis - startDeparture;

            return Math.max(0.0f, (float) progress / (float) duration);
        }
    }

    /**
     * Ordered from furthest before the start to after the end; ACTIVE also covers the warning
     * window just before the start.
     */
    public enum UpdateUrgency {
        MORE_THAN_24_H,
        LESS_THAN_24_H,
        LESS_THAN_1_H,
        ACTIVE,
        FINISHED
    }

    public UpdateUrgency getUpdateUrgency(long currentTimeInMillis) {
        if (Log.D)
            Log.d(TAG, "getUpdateUrgency() - timeInMillis: " + currentTimeInMillis);

        long startTime = this.journey.getStartTimeInUnixEpochMillis();
        long endTime = this.journey.getEndTimeInUnixEpochMillis();
        // The configured value is in seconds; for example, 300 s becomes 300,000 ms.
        long transferAdvanceWarningTime = Configuration.getConfiguration().getNavigation().getTransferAdvanceWarningTimeInS() * DateUtils.SECOND_IN_MILLIS;

        // With a 300 s warning time, a start 30 minutes away gives LESS_THAN_1_H and a start 4
        // minutes away gives ACTIVE. A warning time of an hour or more means LESS_THAN_1_H can
        // never be returned.
        if (currentTimeInMillis < startTime) {

            long timeLeft = startTime - currentTimeInMillis;

            // Both comparisons are strict, so exactly 24 h left yields LESS_THAN_24_H.
            if (timeLeft > DateUtils.DAY_IN_MILLIS) {
                return UpdateUrgency.MORE_THAN_24_H;

            } else if (timeLeft > DateUtils.HOUR_IN_MILLIS) {
                return UpdateUrgency.LESS_THAN_24_H;

            } else if (timeLeft > transferAdvanceWarningTime) {
                return UpdateUrgency.LESS_THAN_1_H;
            } else {

                return UpdateUrgency.ACTIVE;
            }
        } else if (currentTimeInMillis > endTime) {
            return UpdateUrgency.FINISHED;
        } else {
            return  UpdateUrgency.ACTIVE;
        }
    }


    // ------------------------------------------------------------------------------------ //

    public JourneyLinkElement getLinkToNextElement(final int elementIndex) {
        if(Log.V)
        Log.v(TAG, "getLinkToNextElement() - index=" + elementIndex );

        // elementIndex must be valid, because a null element would be dereferenced here. The first
        // link whose source equals the element's UUID wins; if none matches, the result is null.
        String id = this.getTripElement(elementIndex).getUuid();

        for (JourneyLinkElement element : this.journey.getLinkElements()) {
            if(element.getSource().equals(id)) return element;
        }
        return null;
    }

    public JourneyLinkElement getLinkToNextElement(final String id) {
        if(Log.V)
            Log.v(TAG, "getLinkToNextElement() - uuid=" + id );

        // The same search as the index overload, but keyed directly by UUID; every link's source
        // must be non-null for equals to be called on it.
        for (JourneyLinkElement element : this.journey.getLinkElements()) {
            if(element.getSource().equals(id)) return element;
        }
        return null;
    }

    /**
     *
     * @param id UUID of the target {@link JourneyTripElement}
     * @return the link leading to the journey element with the id provided by the parameter, or null
     */
    public JourneyLinkElement getLinkFromPreviousElement(final String id) {
        if(Log.V)
            Log.v(TAG, "getLinkFromPreviousElement() - uuid=" + id );

        // Matches on the link target instead of the source; the first match in list order is
        // returned.
        for (JourneyLinkElement element : this.journey.getLinkElements()) {
            if(element.getTarget().equals(id)) return element;
        }
        return null;
    }

    public int getNumberOfChanges() {
        if (Log.V)
            Log.v(TAG, "getNumberOfChanges()");

        // Starts from one boundary per pair of adjacent elements, then subtracts one for each
        // LineChange or TripChange link. For example, 4 elements with one LineChange link give 3 -
        // 1 = 2.
        int numberOfChanges = this.getTripElements().size() - 1;

        List<JourneyLinkElement> links = this.getLinkElements();

        for(JourneyLinkElement link : links) {
            if(link instanceof LineChange || link instanceof TripChange)
                numberOfChanges--;
        }

        return numberOfChanges;
    }

    // ------------------------------------------------------------------------------------ //
    //  SECTION: Journey Element Types
    // ------------------------------------------------------------------------------------ //

    enum JourneyElementType {
        /**
         * The type is derived by instanceof in typeOfElement, not stored on the element.
         */
        PUBLIC_TRANSPORT_TRIP,
        INDIVIDUAL_TRIP,
        UNKNOWN_JOURNEY_ELEMENT_TYPE
    }

    private JourneyElementType typeOfElement(int elementIndex, int stepIndex) {
        if (Log.V)
            Log.v(TAG, "typeOfElement() - elementIndex: " + elementIndex + ", stepIndex: " + stepIndex);

        return typeOfElement(this.getTripElement(elementIndex));

    }

    private JourneyElementType typeOfElement(JourneyElement element) {
        if (Log.V)
            Log.v(TAG, "typeOfElement()");

        // Null, or any other subclass, stays UNKNOWN, which makes the step count -1 downstream.
        JourneyElementType elementType = JourneyElementType.UNKNOWN_JOURNEY_ELEMENT_TYPE;

        if (element instanceof PublicTransportTrip)
            elementType = JourneyElementType.PUBLIC_TRANSPORT_TRIP;
        else if (element instanceof IndividualTrip)
            elementType = JourneyElementType.INDIVIDUAL_TRIP;
        else
            if (Log.E)
                Log.e(TAG, "typeOfElement() - Unknown subclass of JourneyElement.");
        return elementType;
    }


    private int getStepCountForElement(JourneyElement element) {

        if (Log.V)
            Log.v(TAG, "getStepCountForElement()");

        int stepCount = -1;
        JourneyElementType elementType = typeOfElement(element);

        // Each branch casts only after typeOfElement has confirmed the subtype.
        if (elementType == JourneyElementType.PUBLIC_TRANSPORT_TRIP) {
            stepCount = this.getStepCountForPublicTransportTrip((PublicTransportTrip) element);
        }
        else if (elementType == JourneyElementType.INDIVIDUAL_TRIP) {
            stepCount = this.getStepCountForIndividualTrip((IndividualTrip) element);
        }
        else {
            if (Log.E)
                Log.e(TAG, "getStepCountForElement() - Unknown subclass of JourneyElement. Cannot compute number of steps in element.");
        }

        return stepCount;
    }

    private int getStepCountForPublicTransportTrip(PublicTransportTrip element) {

        if (Log.V)
            Log.v(TAG, "getStepCountForPublicTransportTrip()");

        // Each part is counted only when present. A start, an end and 3 halts give 5 steps,
        // numbered 0 to 4 in the same order getStepForPublicTransportTrip produces them.
        int stepCount = 0;

        if (element.getStart() != null)
            stepCount+= 1;
        if (element.getEnd() != null)
            stepCount+=1;
        if (element.getHaltList() != null)
            stepCount+= element.getHaltList().size();

        return stepCount;

    }

    private int getStepCountForIndividualTrip(final IndividualTrip element) {

        if (Log.V)
            Log.v(TAG, "getStepCountForIndividualTrip()");

        // A start, an end and 2 route instructions give 4 steps: the start, the instructions as
        // steps 1 and 2, and the end as step 3.
        int stepCount = 0;

        if (element.getStart() != null)
            stepCount+= 1;
        if (element.getEnd() != null)
            stepCount+=1;
        // The route instructions lie between start and end, as getStepForIndividualTrip lays them out.
        if (element.getPathData() != null && element.getPathData().getRouteInstructions() != null)
            stepCount+= element.getPathData().getRouteInstructions().size();

        return stepCount;
    }


    // returns null if no step can be generated for the parameters, or if element.getStart() is null
    private JourneyStep getStepForPublicTransportTrip(final PublicTransportTrip element,int stepIndex) {
        if (Log.V)
            Log.v(TAG, "getStepForPublicTransportTrip()");

        JourneyStep step = null;

        // The layout is: 0 is the start, 1 to n are halt[stepIndex - 1], and n + 1 is the end.
        // With 3 halts, stepIndex 4 gives stepIndex - 1 == 3 == size, which is the end; higher
        // indices stay null.
        if (element.getStart() != null) {
            if (stepIndex == 0)
                step = new PredictionStep(element.getStart());
            else if (stepIndex > 0) {

                if (element.getHaltList() != null) {

                    if (stepIndex - 1 < element.getHaltList().size())
                        step = new PredictionStep(element.getHaltList().get(stepIndex - 1));
                    else if (stepIndex - 1 == element.getHaltList().size())
                        if (element.getEnd() != null)
                            step = new PredictionStep(element.getEnd());
                    }
                else {
                    // With no halt list the end sits directly at step 1, which matches a count of
                    // 2.
                    if (element.getEnd() != null) {
                        if (stepIndex == 1)
                            step = new PredictionStep(element.getEnd());
                    }
                }
            }
        }
        return step;
    }

    // returns null if no step can be generated for the parameters, or if element.getStart() is null
    private JourneyStep getStepForIndividualTrip(final IndividualTrip element, int stepIndex) {
        if (Log.V)
            Log.v(TAG, "getStepForIndividualTrip()");

        JourneyStep step = null;

        if (element.getStart() != null) {
            if (stepIndex == 0) {
                step = new PredictionStep(element.getStart());
            }

            else if (stepIndex > 0) {

                // The same layout as the public transport trip, with route instructions in place
                // of halts.
                if (element.getPathData() != null && element.getPathData().getRouteInstructions() != null) {

                    if (stepIndex - 1 < element.getPathData().getRouteInstructions().size()) {
                        // Start time of the instruction: estimated departure plus the durations of all previous instructions
                        long startTime = element.getStart().getEstimatedDepartureInUnixEpochMillis();

                        // Instruction times are read as seconds. For a departure at 10,000 ms and
                        // instructions of 30 s and 45 s, step 3 starts at 10,000 + 75,000 = 85,000
                        // ms, and step 1 starts at the departure itself.
                        for (int i = 0; i < stepIndex - 1; i++) {
                            startTime += element.getPathData().getRouteInstructions().get(i).getTime() * DateUtils.SECOND_IN_MILLIS;
                        }

                        step = new RouteInstructionStep(element.getPathData().getRouteInstructions().get(stepIndex -1), startTime);
                    } else if (stepIndex - 1 == element.getPathData().getRouteInstructions().size()) {
                        if (element.getEnd() != null)
                            step = new PredictionStep(element.getEnd());
                    }
                } else {
                    // Without route instructions the end is step 1, matching a count of 2.
                    if (element.getEnd() != null) {
                        if (stepIndex == 1)
                            step = new PredictionStep(element.getEnd());
                    }
                }
            }
        }

        return step;
    }


    // Journey Access

    public String getUuid() {
        return this.journey.getUuid();
    }


    public Journey.Status getStatus() {
        return this.journey.getStatus();
    }


    public double getPriceValue() {
        return this.journey.getPriceValue();
    }


    public int getCo2FootprintInGPTPKm() {
        return this.journey.getCo2FootprintInGPTPKm();
    }


    public int getNoxFootprintInGPTPKm() {
        return this.journey.getNoxFootprintInGPTPKm();
    }


    public String getPriceCurrency() {
        return this.journey.getPriceCurrency();
    }


    public long getStartTimeInUnixEpochMillis() {
        return this.journey.getStartTimeInUnixEpochMillis();
    }


    public long getEndTimeInUnixEpochMillis() {
        return this.journey.getEndTimeInUnixEpochMillis();
    }

    public Location getStartLocation() {
        return this.journey.getStartLocation();
    }
    public Location getEndLocation() {
        return this.journey.getEndLocation();
    }

    public HashMap<String, Integer> getDurationsInS() {
        return this.journey.getDurationsInS();
    }


    public int getTotalDurationInFullMin() {
        // Each timestamp is floored to whole minutes before subtracting, so a start at 119,000 ms
        // and an end at 121,000 ms give 2 - 1 = 1 minute although only 2 s pass.
        return (int)(this.journey.getEndTimeInUnixEpochMillis() / DateUtils.MINUTE_IN_MILLIS - this.journey.getStartTimeInUnixEpochMillis() / DateUtils.MINUTE_IN_MILLIS);
    }

    public HashMap<String, Double> getDistancesInM() {
        return this.journey.getDistancesInM();
    }

    public List<JourneyTripElement> getTripElements() {
        return this.journey.getTripElements();
    }

    public List<JourneyLinkElement> getLinkElements() {
        return this.journey.getLinkElements();
    }

    public List<Message> getMessageList() {
        return this.journey.getMessageList();
    }


    public Journey.Mode getDetailLevel() {
        // Exposes the journey's mode under this name.
        return this.journey.getMode();
    }


    public Journey getJourney() {
        return this.journey;
    }


    public JourneyWrapper copy() {
        // The new wrapper starts with the copy's server time as its current time and a null
        // display message; neither value is carried over from this wrapper.
        return new JourneyWrapper(this.journey.copy());
    }


    public long getCurrentTimeInUnixEpochMillis() {
        return currentTimeInUnixEpochMillis;
    }


    public void setCurrentTimeInUnixEpochMillis(long timeInMillis) {
        this.currentTimeInUnixEpochMillis = timeInMillis;
    }


    public TextMessage getDisplayMessage() {
        return displayMessage;
    }


    public void setDisplayMessage(TextMessage displayMessage) {
        this.displayMessage = displayMessage;
    }


    @Override
    public long getCurrentServerTimeInUnixEpochMillis() {
        // This server time lives on the journey and is separate from currentTimeInUnixEpochMillis;
        // setting one does not change the other.
        return this.journey.getCurrentServerTimeInUnixEpochMillis();
    }


    @Override
    public void setCurrentServerTimeInUnixEpochMillis(long currentServerTimeInUnixEpochMillis) {
        this.journey.setCurrentServerTimeInUnixEpochMillis(currentServerTimeInUnixEpochMillis);
    }

    // ------------------------------------------------------------------------------------ //
    //  SECTION: Utility Data Classes && Enums
    // ------------------------------------------------------------------------------------ //

    public class IndexPath {
        /**
         * An element index within getTripElements, paired with a step index in the layout that
         * getStep uses. IndexPath is an inner class, so each instance belongs to a wrapper
         * instance.
         */
        public final int elementIndex;
        public final int stepIndex;

        public IndexPath(int elementIndex, int stepIndex) {
            this.elementIndex = elementIndex;
            this.stepIndex = stepIndex;
        }
    }

    // ------------------------------------------------------------------------------------ //
    //  SECTION: Overrides
    // ------------------------------------------------------------------------------------ //

    @Override
    public boolean equals(Object o) {
        if(Log.V)
            Log.v(TAG, "equals()");

        if (this == o) return true;

        // Comparing with getClass means an instance of a subclass never equals a plain
        // JourneyWrapper.
        if(o == null || getClass() != o.getClass()) return false;

        JourneyWrapper that = (JourneyWrapper) o;

        String thisJourneyUuid =  journey != null && journey.getUuid() != null ? journey.getUuid() : null;
        String thatJourneyUuid =  that.journey != null && that.journey.getUuid()  != null ? that.journey.getUuid() : null;

        // Only the UUIDs decide: two missing UUIDs count as equal, and exactly one missing UUID
        // counts as unequal.
        boolean result = true;

        if(thisJourneyUuid != null)
          result = thisJourneyUuid.equals(thatJourneyUuid);
        else if (thatJourneyUuid != null)
          result = false;

        return result;
    }

    @Override
    public int hashCode() {
        if (Log.V)
            Log.v(TAG, "hashCode()");

        // Hashes the journey's UUID, and 0 without one, as equals takes two missing UUIDs as equal.
        return journey != null && journey.getUuid() != null ? journey.getUuid().hashCode() : 0;
    }
}
