/*
 * Brings up the home screen against a locally started TransitServer, lays its window out at a
 * fixed 1080 by 1920 pixels, prints each visible text or hint depth first and renders the window
 * into a PNG. The server is stopped in the finally block, so a launch that throws still shuts it
 * down.
 */
package de.quavatra.realtime.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.quavatra.realtime.app.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.TransitServer;

/**
 * Starts the app under Robolectric (see README): with the server stand-in running, launches the
 * launcher activity from the manifest, prints the texts on its screen and writes a picture of it to
 * target/home.png. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TransitServer server = ServerTestSupport.startServer();
        try {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Runs the work posted to the main looper during setup, so the screen holds its
            // settled state before it is measured.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            // The window is measured and laid out at exactly the bitmap's size, so the views have
            // bounds that match the picture drawn below.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            System.out.println("Screen of " + activity.getTitle() + ":");
            printTexts(screen);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // A relative path, resolved against the working directory; try-with-resources closes
            // the stream even if compress throws.
            try (OutputStream out = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/home.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree, so children of a hidden group are
        // never printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint: an empty field whose hint is Destination prints [Destination],
            // and a view with empty text and no hint prints nothing.
            if (text.length() > 0 || hint != null) {
                System.out.println("  " + (text.length() > 0 ? text : "[" + hint + "]"));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
