/*
 * Checks the text produced for time periods, day differences, countdown and legacy times,
 * configured app times and distances, using the app's real string resources. Several results
 * depend on the time format held in the shared appearance configuration, which tests switch
 * through reflection; the @After method puts countdown back so the order in which tests run does
 * not matter.
 */
package de.quavatra.realtime.app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.format.DateUtils;

import de.quavatra.realtime.app.util.configuration.AppearanceConfig;
import de.quavatra.realtime.app.util.configuration.Configuration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Time and distance texts through the real resources (util/R's pinned ids included).
 */
@RunWith(RobolectricTestRunner.class)
public class FormattingTest {

    private static final long MIN = DateUtils.MINUTE_IN_MILLIS;

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes the format through reflection into the configuration returned by
     * Configuration.getConfiguration(), which AppTimeUtils follows.
     */
    private static void setTimeFormat(AppearanceConfig.TimeFormat format) throws Exception {
        Field field = AppearanceConfig.class.getDeclaredField("timeFormat");
        field.setAccessible(true);
        field.set(Configuration.getConfiguration().getAppearance(), format);
    }

    @After
    public void restoreTimeFormat() throws Exception {
        setTimeFormat(AppearanceConfig.TimeFormat.COUNTDOWN);
    }

    @Test
    public void timePeriods() {
        // Short periods round to the nearest minute: 89,999 ms is just under 1.5 minutes and shows
        // 1 min, and anything under 30 s is due.
        assertEquals("1 min", TimeConversionUtils.convertTimePeriodInMillisToStringShort(context, 89_999));
        assertEquals("due", TimeConversionUtils.convertTimePeriodInMillisToStringShort(context, 29_999));
        // The 40 s round the 5 minutes up to 6, giving 1 w, 1 d, 2 h and 6 min.
        long period = DateUtils.WEEK_IN_MILLIS + DateUtils.DAY_IN_MILLIS + 2 * DateUtils.HOUR_IN_MILLIS + 5 * MIN + 40_000;
        assertEquals("1 w, 1 d, 2 h and 6 min", TimeConversionUtils.convertTimePeriodInMillisToStringLong(context, period));
        // 59 min 30 s rounds to 60 min, which carries over into a whole hour.
        assertEquals("1 h", TimeConversionUtils.convertTimePeriodInMillisToStringLong(context, 59 * MIN + 30_000));
        assertEquals("due", TimeConversionUtils.convertTimePeriodInMillisToStringLong(context, 29_999));
    }

    @Test
    public void dayDifferences() {
        long now = System.currentTimeMillis();
        assertEquals("+2 days", TimeConversionUtils.getDayDifferenceAsString(context, now, now + 2 * DateUtils.DAY_IN_MILLIS));
        assertEquals("-1 day", TimeConversionUtils.getDayDifferenceAsString(context, now, now - DateUtils.DAY_IN_MILLIS));
        // The same day yields an empty string, with no +0.
        assertEquals("", TimeConversionUtils.getDayDifferenceAsString(context, now, now));
    }

    @Test
    public void countdownAndLegacyRepresentations() {
        long now = System.currentTimeMillis();
        // The 10 acts as a limit in minutes: 5 minutes ahead counts down, 20 minutes ahead shows
        // the clock time instead.
        assertEquals("5 min", TimeConversionUtils.getTimeInCountdownRepresentation(context, 10, now + 5 * MIN, now));
        assertEquals(TimeConversionUtils.convertTimeInMillisToString(context, now + 20 * MIN),
                TimeConversionUtils.getTimeInCountdownRepresentation(context, 10, now + 20 * MIN, now));
        // Given an estimate, the legacy text counts down to it, 3 min, even though the scheduled
        // time is 1 minute ahead.
        assertEquals("3 min", TimeConversionUtils.getTimeInLegacyRepresentation(context, now + 3 * MIN, now + MIN, now));
        assertEquals(TimeConversionUtils.convertTimeInMillisToString(context, now + MIN),
                TimeConversionUtils.getTimeInLegacyRepresentation(context, 0, now + MIN, now));
    }

    @Test
    public void appTimeFollowsTheConfiguredFormat() throws Exception {
        long now = System.currentTimeMillis();
        // In countdown format the text counts down to the last argument, four minutes ahead.
        assertEquals("4 min", AppTimeUtils.getFormattedTimeText(context, now + MIN, now + 2 * MIN, now + 4 * MIN));
        setTimeFormat(AppearanceConfig.TimeFormat.TOD);
        // Time-of-day format shows the clock time of that same last argument.
        assertEquals(TimeConversionUtils.convertTimeInMillisToString(context, now + 4 * MIN),
                AppTimeUtils.getFormattedTimeText(context, now + MIN, now + 2 * MIN, now + 4 * MIN));
        // legacy: the estimate counts down; without one the scheduled clock time shows
        setTimeFormat(AppearanceConfig.TimeFormat.LEGACY);
        assertEquals("6 min", AppTimeUtils.getFormattedTimeText(context, now + 2 * MIN, now + 6 * MIN, now + 6 * MIN));
        assertEquals(TimeConversionUtils.convertTimeInMillisToString(context, now + 2 * MIN),
                AppTimeUtils.getFormattedTimeText(context, now + 2 * MIN, 0, now + 2 * MIN));
        // A null context gives an empty status instead of throwing.
        assertEquals("", AppTimeUtils.getUpdatedStatusText(null, now));
        // Legacy format gives the full "Updated on ... at ..." line, while countdown format marks
        // that only estimated times are shown.
        assertEquals(true, AppTimeUtils.getUpdatedStatusText(context, now).matches("Updated on .+ at .+"));
        setTimeFormat(AppearanceConfig.TimeFormat.COUNTDOWN);
        assertEquals(true, AppTimeUtils.getUpdatedStatusText(context, now).endsWith("(estimated times only)"));
    }

    @Test
    public void distances() {
        // Zero distance yields no text.
        assertEquals("", DistanceConversionUtils.createDistanceText(context, 0));
        assertEquals("5 m", DistanceConversionUtils.createDistanceText(context, 5));
        // 236 m shows as 240 m.
        assertEquals("240 m", DistanceConversionUtils.createDistanceText(context, 236));
        assertEquals("1.2 km", DistanceConversionUtils.createDistanceText(context, 1234));
        // 995 m already shows as 1 km, so the value is rounded before the unit is picked.
        assertEquals("1 km", DistanceConversionUtils.createDistanceText(context, 995));
    }
}
