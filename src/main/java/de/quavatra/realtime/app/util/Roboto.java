/*
 * Builds Android typefaces from Roboto font files bundled as app assets, picked by a style suffix.
 * Callers pass one of the constants below to create, which turns it into an asset file name and
 * loads it.
 */
package de.quavatra.realtime.app.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The class to create roboto typefaces.
 */
public class Roboto {

    /**
     * the tag to identify this class in logcat.
     */
    private static final String TAG = Roboto.class.getName();


    /**
     * Plain style suffixes begin with a dash, so BOLD loads "Roboto-Bold.ttf".
     */
    public static final String BLACK = "-Black";
    public static final String BLACK_ITALIC = "-BlackItalic";
    public static final String BOLD = "-Bold";
    public static final String BOLD_ITALIC = "-BoldItalic";
    public static final String ITALIC = "-Italic";
    public static final String LIGHT = "-Light";
    public static final String LIGHT_ITALIC = "-LightItalic";
    public static final String MEDIUM = "-Medium";
    public static final String MEDIUM_ITALIC = "-MediumItalic";
    public static final String REGULAR = "-Regular";
    public static final String THIN = "-Thin";
    public static final String THIN_ITALIC = "-ThinItalic";

    /**
     * Condensed suffixes have no leading dash, so CONDENSED_BOLD loads "RobotoCondensed-Bold.ttf".
     */
    public static final String CONDENSED_REGULAR = "Condensed-Regular";
    public static final String CONDENSED_ITALIC = "Condensed-Italic";
    public static final String CONDENSED_BOLD = "Condensed-Bold";
    public static final String CONDENSED_BOLD_ITALIC = "Condensed-BoldItalic";
    public static final String CONDENSED_LIGHT = "Condensed-Light";
    public static final String CONDENSED_LIGHT_ITALIC = "Condensed-LightItalic";

    /**
     * Loads "Roboto" + variation + ".ttf" from the assets of the given context. On any exception
     * it logs and returns null, so callers must handle a null typeface.
     */
    public static Typeface create(Context context, String variation) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "Roboto" + variation + ".ttf");
        } catch (Exception e) {
            if (Log.E) Log.e(TAG, "create() - Cannot instantiate typeface with style \"" + variation + "\".", e);
        }
        return typeface;
    }
}
