/*
 * Checks that VerticalJourneyProgressIndicator reads its progress and colour from XML attributes,
 * and that without attributes it starts at progress 0 and white.
 */
package de.quavatra.realtime.app.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.util.AttributeSet;

import de.quavatra.realtime.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerticalJourneyProgressIndicatorTest {

    @Test
    public void takesProgressAndColorFromItsAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Attribute values are given as strings and parsed by the view; "#ff0000" is the colour
        // Color.RED.
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progress, "0.25")
                .addAttribute(R.attr.color, "#ff0000")
                .build();
        VerticalJourneyProgressIndicator indicator = new VerticalJourneyProgressIndicator(activity, attributes);
        // A delta of 0 demands the exact float.
        assertEquals(0.25f, indicator.getProgress(), 0f);
        assertEquals(Color.RED, indicator.getColor());

        VerticalJourneyProgressIndicator plain = new VerticalJourneyProgressIndicator(activity);
        assertEquals(0f, plain.getProgress(), 0f);
        assertEquals(Color.WHITE, plain.getColor());
    }
}
