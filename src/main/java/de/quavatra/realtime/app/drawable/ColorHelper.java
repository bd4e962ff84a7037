package de.quavatra.realtime.app.drawable;

import android.content.Context;
import android.graphics.Color;

/**
 * Picks colours that stay readable on a background.
 */
public final class ColorHelper {

    private ColorHelper() {
    }

    /**
     * @return black on a light background, white on a dark one
     */
    public static int getOrnamentColorForBackgroundColor(Context context, int backgroundColor) {
        double luminance = (0.299 * Color.red(backgroundColor) + 0.587 * Color.green(backgroundColor)
                + 0.114 * Color.blue(backgroundColor)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
