package de.quavatra.realtime.app.util;

import de.quavatra.realtime.app.ura.response.UraPredictionResponse;
import de.quavatra.realtime.app.util.configuration.AppearanceConfig;
import de.quavatra.realtime.app.util.configuration.Configuration;

/**
 * Both icons stay hidden unless the scheduled/estimated distinction is enabled and the time format
 * is not LEGACY; in that case the realtime and scheduled checks are exact complements.
 */
public class PredictionTimeIconUtils {

    private static final String TAG = PredictionTimeIconUtils.class.getName();


    /**
     * Checks if the realtime icon at the path line item should be shown.
     * @param estimatedTimeInMillis route estimated time in millis.
     * @return <code>true</code> if the route has an estimated departure time and is hence realtime.
     */
    public static boolean isRealtimeIconVisible(long estimatedTimeInMillis) {
        if (Log.V) Log.v(TAG, "isRealtimeIconVisible()");
        AppearanceConfig.TimeFormat timeFormat = Configuration.getConfiguration().getAppearance().getTimeFormat();
        // An estimated time of 0 means "no estimate", so only a non-zero value counts as realtime
        // here.
        return Configuration.getConfiguration().getAppearance().isDistinctionOfScheduledAndEstimatedDeparturesEnabled() && timeFormat != AppearanceConfig.TimeFormat.LEGACY && estimatedTimeInMillis != 0;
    }


    /**
     * Overload for predictions, which judges realtime by the vehicle id instead of by the
     * estimated time.
     */
    public static boolean isRealtimeIconVisible(UraPredictionResponse uraPredictionResponse) {

        AppearanceConfig.TimeFormat timeFormat = Configuration.getConfiguration().getAppearance().getTimeFormat();

        if (Configuration.getConfiguration().getAppearance().isDistinctionOfScheduledAndEstimatedDeparturesEnabled() &&
                timeFormat != AppearanceConfig.TimeFormat.LEGACY) {

            return isPredictionRealtime(uraPredictionResponse);
        }
        else {
            return false;
        }
    }


    private static boolean isPredictionRealtime(UraPredictionResponse uraPredictionResponse) {
        // A vehicle id of "0" counts as no vehicle, just like a void id.
        return StringUtils.isNonVoid(uraPredictionResponse.getVehicleId()) && !uraPredictionResponse.getVehicleId().equals("0");
    }


    /**
     * Checks if the static scheduled icon at the path line item should be shown.
     * @param estimatedTimeInMillis route estimated time in millis.
     * @return <code>true</code> if the route has no estimated departure time and is hence static scheduled.
     */
    public static boolean isScheduledIconVisible(long estimatedTimeInMillis) {
        if (Log.V) Log.v(TAG, "isScheduledIconVisible()");
        AppearanceConfig.TimeFormat timeFormat = Configuration.getConfiguration().getAppearance().getTimeFormat();
        return Configuration.getConfiguration().getAppearance().isDistinctionOfScheduledAndEstimatedDeparturesEnabled() && timeFormat != AppearanceConfig.TimeFormat.LEGACY && estimatedTimeInMillis == 0;
    }
}
