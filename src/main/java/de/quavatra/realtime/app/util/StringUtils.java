package de.quavatra.realtime.app.util;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true when the string holds more than white space
     */
    public static boolean isNonVoid(String string) {
        return string != null && string.trim().length() > 0;
    }
}
