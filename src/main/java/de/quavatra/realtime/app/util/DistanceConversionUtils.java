/*
 * Turns a distance in metres into localized text. The value is rounded to tens of metres, then
 * shown as whole metres below 1000 or as kilometres with at most one fraction digit.
 */
package de.quavatra.realtime.app.util;

import android.content.Context;

import de.quavatra.realtime.app.R;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class DistanceConversionUtils {
	private static final String TAG = DistanceConversionUtils.class.getName();

	/**
	 * Metres per kilometre, and the point where the metre text gives way to the kilometre text.
	 */
	private static final double KILOMETER_IN_METER = 1000;

	public static String createDistanceText(Context context, double distanceInMeter) {
		if (Log.V) {
			Log.v(TAG, "createDistanceText() - distanceInMeter: " + distanceInMeter);
		}
		// A zero distance yields an empty string.
		if (distanceInMeter == 0) {
			return "";
		}

		// The format is chosen from the unrounded value and the string from the rounded one. So
		// 996 m rounds to 1000, picks the kilometre text, and prints 0.996 with no fraction digits
		// as 1.
		NumberFormat numberFormat = getNumberFormat(distanceInMeter);
		double roundedDistance = getRoundedDistance(distanceInMeter);
		return context.getString(getStringId(roundedDistance),
				numberFormat.format(roundedDistance >= KILOMETER_IN_METER ? distanceInMeter / KILOMETER_IN_METER
						: roundedDistance));
	}

	private static double getRoundedDistance(double distanceInMeter) {
		if (Log.V) {
			Log.v(TAG, "getRoundedDistance()");
		}
		// 1234 becomes round(123.4) * 10 = 1230, while values under 10 stay unrounded.
		return distanceInMeter >= 10 ? Math.round(distanceInMeter / 10) * 10 : distanceInMeter;
	}

	private static int getStringId(double distanceInMeter) {
		if (Log.V) {
			Log.v(TAG, "getStringId()");
		}
		int usedStringId;
		if (distanceInMeter < KILOMETER_IN_METER) {
			usedStringId = R.string.distance_in_m_format;
		} else {
			usedStringId = R.string.distance_in_km_format;
		}
		return usedStringId;
	}

	private static NumberFormat getNumberFormat(double distanceInMeter) {
		if (Log.V) {
			Log.v(TAG, "getNumberFormat()");
		}
		NumberFormat numberFormat = NumberFormat.getInstance();
		if (distanceInMeter < 10) {
			numberFormat.setMaximumFractionDigits(0);
		}
		if (distanceInMeter < KILOMETER_IN_METER) {
			numberFormat.setMaximumFractionDigits(0);
		} else {
			// change those two lines of code for changing number of fraction digit
			if (distanceInMeter % KILOMETER_IN_METER != 0) {
				numberFormat.setMaximumFractionDigits(1);
			} else {
				numberFormat.setMaximumFractionDigits(0);
			}
			// HALF_UP makes 1250 m print as 1.3, and exact multiples such as 2000 print as 2.
			numberFormat.setRoundingMode(RoundingMode.HALF_UP);
		}
		return numberFormat;
	}
}
