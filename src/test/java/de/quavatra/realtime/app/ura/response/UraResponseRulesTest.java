/*
 * Pins rules of two response-side helpers: the flexible message response's priority range, copy
 * constructor, equality and text form, and the time icon utility's choice between realtime and
 * scheduled icons under the shared appearance configuration. The icon test changes that
 * configuration through reflection and, in a finally block, restores countdown format with the
 * distinction enabled, the defaults the other assertions and tests expect.
 */
package de.quavatra.realtime.app.ura.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.quavatra.realtime.app.util.PredictionTimeIconUtils;
import de.quavatra.realtime.app.util.configuration.AppearanceConfig;
import de.quavatra.realtime.app.util.configuration.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UraResponseRulesTest {

    @Test
    public void flexibleMessagePrioritiesAreBoundedAndCopiesAreEqual() {
        UraFlexibleMessageResponse message = new UraFlexibleMessageResponse();
        message.setStopId("1001");
        message.setMessageText("Lift out of order");
        // Priorities 1 and 10 and MESSAGE_PRIORITY_NOT_SET are accepted, while 11 and -1 throw
        // below.
        message.setMessagePriority((short) 1);
        message.setMessagePriority((short) 10);
        message.setMessagePriority(UraFlexibleMessageResponse.MESSAGE_PRIORITY_NOT_SET);
        assertThrows(IllegalArgumentException.class, () -> message.setMessagePriority((short) 11));
        assertThrows(IllegalArgumentException.class, () -> message.setMessagePriority((short) -1));
        message.setMessagePriority((short) 4);

        // The copy must be equal with the same hash; the stop point name, set afterwards on the
        // copy only, takes part in equality.
        UraFlexibleMessageResponse copy = new UraFlexibleMessageResponse(message);
        assertEquals(message, copy);
        assertEquals(message.hashCode(), copy.hashCode());
        assertEquals(2, copy.getResponseType());
        // The text form is pinned verbatim, field names included.
        assertEquals("UraFlexibleMessageResponse [responseType=2, stopId=1001, messgaePriority=4, messageText=Lift out of order]", copy.toString());
        copy.setStopPointName("Central Station");
        assertNotEquals(message, copy);
    }

    /**
     * Writes a field on the configuration object returned by Configuration.getConfiguration(),
     * whose values the icon checks below depend on.
     */
    private static void setAppearance(String name, Object value) throws Exception {
        Field field = AppearanceConfig.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(Configuration.getConfiguration().getAppearance(), value);
    }

    @Test
    public void timeIconsFollowTheDistinctionAndTheTimeFormat() throws Exception {
        UraPredictionResponse withVehicle = new UraPredictionResponse();
        withVehicle.setVehicleId("V51");
        UraPredictionResponse noVehicle = new UraPredictionResponse();
        noVehicle.setVehicleId("0");
        // A nonzero time shows the realtime icon and zero the scheduled one; for predictions a
        // vehicle id of "0" counts as no vehicle.
        assertTrue(PredictionTimeIconUtils.isRealtimeIconVisible(60_000L));
        assertFalse(PredictionTimeIconUtils.isRealtimeIconVisible(0L));
        assertTrue(PredictionTimeIconUtils.isScheduledIconVisible(0L));
        assertTrue(PredictionTimeIconUtils.isRealtimeIconVisible(withVehicle));
        assertFalse(PredictionTimeIconUtils.isRealtimeIconVisible(noVehicle));
        try {
            // In legacy format neither icon appears, and in time-of-day format with the
            // distinction off a nonzero time shows no realtime icon either.
            setAppearance("timeFormat", AppearanceConfig.TimeFormat.LEGACY);
            assertFalse(PredictionTimeIconUtils.isRealtimeIconVisible(withVehicle));
            assertFalse(PredictionTimeIconUtils.isScheduledIconVisible(0L));
            setAppearance("timeFormat", AppearanceConfig.TimeFormat.TOD);
            setAppearance("distinctionOfScheduledAndEstimatedDeparturesEnabled", false);
            assertFalse(PredictionTimeIconUtils.isRealtimeIconVisible(60_000L));
        } finally {
            setAppearance("timeFormat", AppearanceConfig.TimeFormat.COUNTDOWN);
            setAppearance("distinctionOfScheduledAndEstimatedDeparturesEnabled", true);
        }
    }
}
