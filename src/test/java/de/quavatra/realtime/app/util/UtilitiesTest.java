/*
 * Checks the URA message-list helpers and the loading of the bundled Roboto fonts.
 */
package de.quavatra.realtime.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import de.quavatra.realtime.app.ura.util.UraQueryMessageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void uraMessageListsEscapeAndEncodeStrings() throws Exception {
        // The comma inside "a,b" is escaped as \c, which URL encoding turns into %5Cc, while the
        // comma between items stays literal and the number is written as text.
        assertEquals("a%5Ccb,5", UraQueryMessageUtils.messageListFromArray(Arrays.asList("a,b", 5)));
        assertEquals("", UraQueryMessageUtils.messageListFromArray(Collections.emptyList()));
        // A space is encoded as a plus sign, as in form encoding.
        assertEquals("Market+Square", UraQueryMessageUtils.encodeMessage("Market Square"));
    }

    @Test
    public void robotoLoadsTheBundledFonts() {
        assertNotNull(Roboto.create(context, Roboto.BOLD));
        assertNotNull(Roboto.create(context, Roboto.CONDENSED_LIGHT));
        // An unknown font name gives null rather than an exception.
        assertNull(Roboto.create(context, "-Missing"));
    }
}
