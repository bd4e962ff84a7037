package de.quavatra.realtime.app.util;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * This class provides utility methods for time conversion needs.
 */
public class TimeConversionUtils {

    /**
     * the tag to identify this class in logcat.
     */
    private static final String TAG = TimeConversionUtils.class.getName();


    /**
     * 30,000 ms. Adding it before truncating to whole minutes rounds to the nearest minute.
     */
    public static final long HALF_A_MINUTE_IN_MILLIS = 30 * DateUtils.SECOND_IN_MILLIS;

    /**
     * number of seconds in a minute.
     */
    private static final int MINUTE_IN_SECONDS = 60;


    /**
     * A time string representation builder converts the time using the user's time format.
     *
     * @param context    the application context to take advantage of the user  time format settings.
     * @param timeInMillis the time of the stop event in system millis.
     * @return the time as formatted string.
     */
    public static String convertTimeInMillisToString(Context context, long timeInMillis) {
        if (Log.V) Log.v(TAG, "convertTimeInMillisToString() - timeInMillis: " + timeInMillis);
        Date date = new Date(timeInMillis);
        java.text.DateFormat format;
        // Without a context, the default-locale time instance is used instead of the user's
        // 12/24-hour setting.
        if (context != null) {
            format = DateFormat.getTimeFormat(context);
        }
        else {
            format = java.text.DateFormat.getTimeInstance();
        }
        return format.format(date);
    }

    public static String convertTimeInMillisToDateAndTimeShort(Context context, long timeInMillis) {

        if (Log.V) Log.v(TAG, "convertTimeInMillisToDateAndTimeShort() - timeInMillis: " + timeInMillis);

        // For today only the time is shown. Other days get a numeric date without the year, plus
        // the time.
        if (DateUtils.isToday(timeInMillis)) {
            return convertTimeInMillisToString(context, timeInMillis);
        }
        else {
            return DateUtils.formatDateTime(context, timeInMillis, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
        }

    }

    /**
     * Takes in a time period in ms and transforms it in a nice string of minutes.
     *
     * @param context          the application context, use this to get the general resources.
     * @param durationInMillis the time in milliseconds.
     * @return The time period in minutes, or "due" if it rounds to no minutes.
     */
    public static String convertTimePeriodInMillisToStringShort(Context context, long durationInMillis) {
        if (Log.V) Log.v(TAG, "convertTimePeriodInMillisToStringShort() - durationInMillis: " + durationInMillis);
        // convert to whole seconds, then round to minutes.
        double secondsForThisTime = durationInMillis / DateUtils.SECOND_IN_MILLIS;
        // The seconds are whole, so 89,999 ms gives 89 s, which rounds 1.48 to 1 minute. 29,999 ms
        // gives 29 s, which rounds 0.48 to 0 and shows "due". Exactly 30,000 ms rounds 0.5 up to
        // 1. Negative durations give 0 or less and also show "due".
        long minutesForThisTime = Math.round(secondsForThisTime / MINUTE_IN_SECONDS);

        // if less than half a minute is left, then show "due"
        if (minutesForThisTime > 0) {
            return context.getResources().getString(R.string.minute_format, String.valueOf(minutesForThisTime));
        }
        else {
            return context.getResources().getString(R.string.due);
        }
    }


    /**
     * Converts the time period from milliseconds to a string representation.
     *
     * @param context      The android context.
     * @param timeInMillis The time period in milliseconds.
     * @return The string representation of the time period.
     */
    public static String convertTimePeriodInMillisToStringLong(Context context, long timeInMillis) {
        if (Log.V) Log.v(TAG, "convertTimePeriodInMillisToStringLong() - timeInMillis: " + timeInMillis);

        // Adding half a minute so the minutes are rounded instead of truncated.
        timeInMillis += HALF_A_MINUTE_IN_MILLIS;

        // Because of the added half minute, inputs under 30,000 ms show "due". For example,
        // 3,570,000 ms (59.5 min) becomes 3,600,000 and prints as 1 hour.
        if (timeInMillis >= DateUtils.MINUTE_IN_MILLIS) {
            // The pattern covers weeks down to minutes. Seconds are never printed, so leftover
            // seconds are dropped after the rounding offset.
            PeriodFormatter formatter = new PeriodFormatterBuilder()
                    .appendWeeks()
                    .appendSuffix(context.getString(R.string.time_period_week_short))
                    .appendSeparator(context.getString(R.string.time_period_separator), context.getString(R.string.time_period_separator_last))
                    .appendDays()
                    .appendSuffix(context.getString(R.string.time_period_day_short))
                    .appendSeparator(context.getString(R.string.time_period_separator), context.getString(R.string.time_period_separator_last))
                    .appendHours()
                    .appendSuffix(context.getString(R.string.time_period_hour_short))
                    .appendSeparator(context.getString(R.string.time_period_separator), context.getString(R.string.time_period_separator_last))
                    .appendMinutes()
                    .appendSuffix(context.getString(R.string.time_period_minute_short))
                    .toFormatter();

            // new Period(millis) fills only hours and smaller fields. normalizedStandard then
            // moves whole 24-hour blocks into days and 7-day blocks into weeks.
            return formatter.print(new Period(timeInMillis).normalizedStandard());
        }
        else {
            return context.getResources().getString(R.string.due);
        }
    }



    /**
     * check if two times are over multiple days and if so show this as string "+x days"
     *
     * @param startTimeInMillis first time in system millis
     * @param endTimeInMillis   second time in system millis
     * @return day difference between the two system millis as string
     */
    public static String getDayDifferenceAsString(Context context, long startTimeInMillis, long endTimeInMillis) {
        if (Log.V) Log.v(TAG, "getDayDifferenceAsString() - startTimeInMillis: " + startTimeInMillis + " endTimeInMillis: " + endTimeInMillis);
        // Stays empty when both times fall on the same calendar day.
        String retString = "";

        // Both times are cut to local midnight, so the result counts calendar days crossed, not
        // 24-hour spans. For example, 23:50 to 00:10 the next day gives 1.
        DateTime fromDate = new DateTime(startTimeInMillis).withTimeAtStartOfDay();
        DateTime toDate = new DateTime(endTimeInMillis).withTimeAtStartOfDay();

        //calculate the day difference, between start time and end time
        long dayDifference = Days.daysBetween(fromDate, toDate).getDays();
        if (dayDifference != 0) {
            String daysAsString;
            String sign;
            if (dayDifference < 0) {
                sign = "-";
            }
            else {
                sign = "+";
            }

            // The singular word is used only for a difference of exactly one day, in either
            // direction.
            if (Math.abs(dayDifference) == 1) {
                daysAsString = context.getString(R.string.time_period_day);
            }
            else {
                daysAsString = context.getString(R.string.time_period_days);
            }

            // day_offset receives, in order, the sign text, the day count and the unit word.
            retString = context.getString(R.string.day_offset, sign, Math.abs(dayDifference), daysAsString);
        }
        return retString;
    }


    /**
     * calculates the day difference between two times
     *
     * @param startTimeInMillis first time in system millis
     * @param endTimeInMillis   second time in system millis
     * @return day difference between the two system millis
     */
    public static long getDayDifferenceAsNumber(long startTimeInMillis, long endTimeInMillis) {
        if (Log.V) Log.v(TAG, "getDayDifferenceAsNumber() - startTimeInMillis: " + startTimeInMillis + " endTimeInMillis: " + endTimeInMillis);

        // Same midnight truncation as getDayDifferenceAsString. The result is positive when the
        // end falls on a later calendar day than the start.
        DateTime fromDate = new DateTime(startTimeInMillis).withTimeAtStartOfDay();
        DateTime toDate = new DateTime(endTimeInMillis).withTimeAtStartOfDay();

        //calculate the day difference, between start time and end time
        return Days.daysBetween(fromDate, toDate).getDays();
    }


    /**
     * Converts the date from simple Java calendar representation to a string. This method should be used if you only need to display the date alone.
     * It automatically checks if the date is a) today b) tomorrow/yesterday c) in the current week d) any other date.
     *
     * @param context          The context where this method is called from, it's needed to access the date formats that match the users' locale.
     * @param dateToConvert    The date that needs to be converted. Only date fields are extracted from this date, the time fields (hour/minute/second) are ignored.
     * @param todayPlaceholder The string that should be used to denote "today".
     * @return The date in string format.
     */
    public static String convertDateToStringShort(Context context, Calendar dateToConvert, String todayPlaceholder) {
        if (Log.V) Log.v(TAG, "convertDateToStringShort()");
        // Remains the placeholder when dateToConvert falls on today's calendar day.
        String retString = todayPlaceholder;

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        long now = Calendar.getInstance().getTimeInMillis();
        if (getDayDifferenceAsNumber(dateToConvert.getTimeInMillis(), now) != 0) {
            // Tomorrow and yesterday are recognised by their DAY_OF_YEAR and YEAR values.
            if ((dateToConvert.get(Calendar.DAY_OF_YEAR) != tomorrow.get(Calendar.DAY_OF_YEAR)
                    || dateToConvert.get(Calendar.YEAR) != tomorrow.get(Calendar.YEAR)) &&
                    (dateToConvert.get(Calendar.DAY_OF_YEAR) != yesterday.get(Calendar.DAY_OF_YEAR)
                    || dateToConvert.get(Calendar.YEAR) != yesterday.get(Calendar.YEAR)))
            { // not tomorrow or yesterday
                int dateToConvertWeekOfYear = dateToConvert.get(Calendar.WEEK_OF_YEAR);
                int nowWeekOfYear = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
                // Within the same WEEK_OF_YEAR of the same YEAR, only the weekday name in the
                // default locale is shown. Any other date gets the user's locale date format.
                // convertStringToDate parses both forms back.
                if (dateToConvertWeekOfYear == nowWeekOfYear
                        && dateToConvert.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) { // same week
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
                    retString = dateFormat.format(dateToConvert.getTime());
                }
                else { // the whole date
                    retString = android.text.format.DateFormat.getDateFormat(context).format(dateToConvert.getTime());
                }
            }
            else { // tomorrow or yesterday
                // DAY_IN_MILLIS granularity yields the platform's relative day word, which
                // convertStringToDate compares against to parse it back.
                retString = (String) DateUtils.getRelativeTimeSpanString(dateToConvert.getTimeInMillis(), Calendar.getInstance().getTimeInMillis(), DateUtils.DAY_IN_MILLIS);
            }
        }

        return retString;
    }


    /**
     * Converts the date from string format to a simple Java calendar representation.
     *
     * @param context           The app context to access string resources.
     * @param dateToConvert     The string representation of a date to be converted to a calendar object.
     * @param todayPlaceholder  The placeholder in the string date that denotes the today date.
     * @return The Calendar instance representing the date to convert, or <code>null</code> if the string can not be parsed.
     */
    public static Calendar convertStringToDate(Context context, String dateToConvert, String todayPlaceholder) {
        if (Log.V) Log.v(TAG, "convertStringToDate() - dateAsString: " + dateToConvert);
        Calendar retCalendar = null;

        Calendar today = Calendar.getInstance();

        // dateToConvert must not be null. The forms are tried in this order: placeholder, relative
        // tomorrow, relative yesterday, weekday name, then locale date.
        if (dateToConvert.equals(todayPlaceholder)) {
            // today
            retCalendar = today;
        }
        else {
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);
            if (dateToConvert.equals((String) DateUtils.getRelativeTimeSpanString(tomorrow.getTimeInMillis(), today.getTimeInMillis(), DateUtils.DAY_IN_MILLIS))) {
                // tomorrow
                retCalendar = tomorrow;
            }
            else {
                Calendar yesterday = Calendar.getInstance();
                yesterday.add(Calendar.DAY_OF_YEAR, -1);
                if (dateToConvert.equals((String) DateUtils.getRelativeTimeSpanString(yesterday.getTimeInMillis(), today.getTimeInMillis(), DateUtils.DAY_IN_MILLIS))) {
                    // yesterday
                    retCalendar = yesterday;
                }
                else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
                    try {
                        Date parsedDate = dateFormat.parse(dateToConvert);
                        Calendar parsedCalendar = Calendar.getInstance();
                        parsedCalendar.setTime(parsedDate);
                        retCalendar = Calendar.getInstance();
                        // Only the parsed DAY_OF_WEEK is kept. It is set on the current calendar,
                        // so the result lands in the current week and keeps the current time of
                        // day.
                        retCalendar.set(Calendar.DAY_OF_WEEK, parsedCalendar.get(Calendar.DAY_OF_WEEK));
                    } catch (ParseException e1) {
                        try {
                            // Fallback for full dates, parsed with the user's locale date format.
                            Date parsedDate = android.text.format.DateFormat.getDateFormat(context).parse(dateToConvert);
                            retCalendar = Calendar.getInstance();
                            retCalendar.setTime(parsedDate);
                        } catch (ParseException e2) {
                            if (Log.W) Log.w("Could not parse date string: " + dateToConvert, e2);
                        }
                    }
                }
            }
        }

        // null when none of the accepted forms matched.
        return retCalendar;
    }


    /**
     * Converts the date from simple Java calendar representation to a string. This method should be used if the date should be displayed together with other information (stop name, line asset, etc.).
     * It automatically checks if the date is a) today b) tomorrow/yesterday c) any other date.
     *
     * @param context
     *               The application context to access the app
     *               resources. This is needed to return the date in the
     *               selected language in the app preferences.
     * @param dateToConvert     The date that needs to be converted. Only date fields are extracted from this date, the time fields (hour/minute/second) are ignored.
     * @param todayPlaceholder The string that should be used to denote "today".
     * @return The date in string format.
     */
    public static String convertDateToStringLong(Context context, Calendar dateToConvert, String todayPlaceholder) {
        if (Log.V) Log.v(TAG, "convertDateToStringLong()");
        String retString = todayPlaceholder;

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        // Unlike the short form, every date other than today, tomorrow or yesterday gets a weekday
        // name, and the numeric date is always appended.
        if (!DateUtils.isToday(dateToConvert.getTimeInMillis())) {
            if (dateToConvert.get(Calendar.DAY_OF_YEAR) != tomorrow.get(Calendar.DAY_OF_YEAR) &&
                    dateToConvert.get(Calendar.DAY_OF_YEAR) != yesterday.get(Calendar.DAY_OF_YEAR)) {
                // week day string
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE");
                retString = dateFormat.format(dateToConvert.getTime());
            }
            else {
                // tomorrow or yesterday
                retString = (String) DateUtils.getRelativeTimeSpanString(dateToConvert.getTimeInMillis(), Calendar.getInstance().getTimeInMillis(), DateUtils.DAY_IN_MILLIS);
            }
        }

        // the date itself
        String dateString = android.text.format.DateFormat.getDateFormat(context).format(dateToConvert.getTime());

        // date_long receives the label first and the numeric date second.
        return context.getString(R.string.date_long, retString, dateString);
    }

    /**
     * Returns the time string depending on given time.
     *
     * @param context        the application context which contains the related app resources.
     * @param timeInMillis   the time in milliseconds.
     * @return the string representation of the time of a stop event depending on criteria.
     */
    public static String getTimeInCountdownRepresentation(Context context,
                                                          int leadTimeThresholdInMins,
                                                          long timeInMillis,
                                                          long nowInMillis)
    {
        if (Log.V) Log.v(TAG, "getTimeInCountdownRepresentation()");
        String countdown = "";

        // min
        long elapsedTimeInMillis = timeInMillis - nowInMillis;
        // Rounds to the nearest minute, so elapsed times from -30,000 to 29,999 ms give 0 and
        // still count down, showing "due". With a threshold of 10, anything up to 9 min 29.999 s
        // counts down; 9.5 min rounds to 10 and shows the clock time instead.
        long diffMinutes = Math.round(((double) elapsedTimeInMillis) / DateUtils.MINUTE_IN_MILLIS);

        // display depends on given lead time threshold
        if (diffMinutes >= 0 && diffMinutes < leadTimeThresholdInMins) {
            countdown = TimeConversionUtils.convertTimePeriodInMillisToStringShort(context, elapsedTimeInMillis);
        }
        else { // display the time
            countdown = TimeConversionUtils.convertTimeInMillisToString(context, timeInMillis);
        }

        return countdown;
    }


    public static String getTimeInLegacyRepresentation(Context context,
                                                       long estimatedTimeInMillis,
                                                       long scheduledTimeInMillis,
                                                       long nowInMillis)
    {
        if (Log.V) Log.v(TAG, "getTimeInLegacyRepresentation()");
        long elapsedTimeInMillis = estimatedTimeInMillis - nowInMillis;
        // A countdown is shown only when an estimate exists and is at most 30 s in the past.
        // Slightly late estimates therefore show "due" rather than a clock time.
        if (estimatedTimeInMillis != 0 && elapsedTimeInMillis >= -TimeConversionUtils.HALF_A_MINUTE_IN_MILLIS) {
            return TimeConversionUtils.convertTimePeriodInMillisToStringShort(context, elapsedTimeInMillis);
        }
        else { // No estimated time available or in past. Shown as absolute time.
            // With no estimate (0), max picks the scheduled time. Otherwise the later of the two
            // times is shown.
            return TimeConversionUtils.convertTimeInMillisToString(context, Math.max(estimatedTimeInMillis, scheduledTimeInMillis));
        }
    }


    public static Date getDate(final int year,
                               final int weekOfYear,
                               final int dayOfWeek,
                               final int hour,
                               final int minute,
                               final int second)
    {
        if (Log.V) Log.v(TAG, "getDate()");
        final Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        // WEEK_OF_YEAR and DAY_OF_WEEK are set after YEAR, so Calendar resolves the date by week,
        // using the default locale's first day of week. Milliseconds keep the value from the
        // current instant.
        calendar.set(Calendar.WEEK_OF_YEAR, weekOfYear);
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        return calendar.getTime();
    }

    /**
     * Converts a time in system millis (from {@link System#currentTimeMillis()}) into a time comparable to {@link SystemClock#uptimeMillis()}.
     *
     * @param eventTimeOfDayInMillisForDeviceTimezone
     *         The event in {@link Calendar#getTimeInMillis()}. The event is assumed to already adjusted for the phone
     *         time zone.
     * @return The event time in uptime millis.
     */
    public static long convertTimeInMillisToUptimeMillis(final long eventTimeOfDayInMillisForDeviceTimezone) {
        if (Log.V) Log.v(TAG, "convertTimeInMillisToUptimeMillis()");
        final long now = Calendar.getInstance().getTimeInMillis();
        // the time elapsed since boot:
        final long upTimeMillis = SystemClock.uptimeMillis();
        // This will give the time when the device was booted:
        final long bootTimeInMillis = now - upTimeMillis;
        // This time can be subtracted from the event {@link Calendar#getTimeInMillis()} time for a given day to give the upTimeMillis of the event
        return eventTimeOfDayInMillisForDeviceTimezone - bootTimeInMillis;
    }
}
