/*
 * Builds URL-encoded UTF-8 text for URA query parameters.
 */
package de.quavatra.realtime.app.ura.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class UraQueryMessageUtils {
    private static final String ENCODING = "UTF-8";
    
    /**
     * Joins elements with commas. Strings have their commas replaced by \c and are then
     * URL-encoded, while other elements use their string form. For example, ["a,b", 5] gives
     * "a%5Ccb,5", and an empty list gives "".
     */
    public static <T> String messageListFromArray(List<T> list) throws UnsupportedEncodingException {
        String result = "";
        for (T elem : list) {
            if (elem instanceof String) {
                String escaped = ((String) elem).replace(",", "\\c");
                result += URLEncoder.encode(escaped, ENCODING) + ",";
            } else {
                result += elem + ",";
            }
        }
        if (list.size() > 0) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
    
    public static String encodeMessage(String message) throws UnsupportedEncodingException {
        return URLEncoder.encode(message, ENCODING);
    }
}
