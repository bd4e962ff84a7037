package de.quavatra.realtime.app.util;

import android.content.Context;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.util.configuration.AppearanceConfig;
import de.quavatra.realtime.app.util.configuration.Configuration;

import java.text.DateFormat;
import java.util.Date;

/**
 * Utility class for time conversion
 */
public class AppTimeUtils {

    private static final String TAG = AppTimeUtils.class.getName();

    /**
     * Create the appropriate time string corresponding to the settings
     * 
     * @param context
     * @param timeScheduled timestamp in millis corresponding to the scheduled time
     * @param timeEstimated timestamp in millis corresponding to the estimated time
     * @param urlPredictionTime timestamp in millis corresponding to the time delivered by the URA service/server
     * @return the formatted time text, or an empty string for an unknown time format
     */
    public static String getFormattedTimeText(Context context, long timeScheduled, long timeEstimated,
            long urlPredictionTime) {
        // The configuration is read on every call, so a changed time format takes effect on the
        // next call.
        AppearanceConfig.TimeFormat timeFormat = Configuration.getConfiguration().getAppearance().getTimeFormat();
        if (timeFormat == AppearanceConfig.TimeFormat.COUNTDOWN) {
            return TimeConversionUtils.getTimeInCountdownRepresentation(context,
                    Configuration.getConfiguration().getAppearance().getRelativeTimeUsageThresholdInMin(),
                    urlPredictionTime, System.currentTimeMillis());
        } else if (timeFormat == AppearanceConfig.TimeFormat.TOD) {
            return TimeConversionUtils.convertTimeInMillisToString(context, urlPredictionTime);
        } else if (timeFormat == AppearanceConfig.TimeFormat.LEGACY) {
            String result = null;
            if (Configuration.getConfiguration().getAppearance().isDistinctionOfScheduledAndEstimatedDeparturesEnabled()) {
                result = TimeConversionUtils.getTimeInLegacyRepresentation(context, timeEstimated, timeScheduled,
                        System.currentTimeMillis());
            } else {
                // fall back to the countdown representation with a very large threshold in minutes
                result = TimeConversionUtils.getTimeInCountdownRepresentation(context, 524160,
                        urlPredictionTime, System.currentTimeMillis());
            }
            return result;
        }
        return "";
    }

    /**
     * Returns a string representing the date of the last updates
     * 
     * @param context The context to get the user preferences (e.g. time format settings)
     * @param lastUpdatePredictionTimestamp The last update timestamp in milliseconds
     * @return The corresponding string depending on the time format settings of the user
     */
    public static String getUpdatedStatusText(Context context, long lastUpdatePredictionTimestamp) {
        // A null context gives "" instead of a status text.
        if (context == null) {
            if (Log.W) {
                Log.w(TAG, "getUpdatedStatusText() - Context may not be null");
            }
            return "";
        }
        if (Log.V) {
            Log.v(TAG, "getUpdatedStatusText()");
        }

        Date date = new Date(lastUpdatePredictionTimestamp);
        final java.text.DateFormat dateFormat;
        final java.text.DateFormat timeFormat;
        // Without an application context the locale defaults of java.text are used instead of the
        // user's date and time settings.
        if (context.getApplicationContext() != null) {
            dateFormat = android.text.format.DateFormat.getDateFormat(context.getApplicationContext());
            timeFormat = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());
        } else {
            dateFormat = DateFormat.getDateInstance();
            timeFormat = DateFormat.getTimeInstance();
        }

        // Same condition as the LEGACY branch with distinction enabled in getFormattedTimeText, so
        // the status text matches the kind of times shown.
        boolean useLegacyFormat = Configuration.getConfiguration().getAppearance().getTimeFormat() == AppearanceConfig.TimeFormat.LEGACY
                && Configuration.getConfiguration().getAppearance().isDistinctionOfScheduledAndEstimatedDeparturesEnabled();
        String statusText = null;
        if (!useLegacyFormat) {
            statusText = context.getResources().getString(R.string.updated_on_date_schedule_times_disabled,
                    dateFormat.format(date), timeFormat.format(date));
        } else {
            statusText = context.getResources().getString(R.string.updated_on_date, dateFormat.format(date),
                    timeFormat.format(date));
        }

        return statusText;
    }

}
