package de.quavatra.realtime.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.quavatra.realtime.app.util.configuration.Configuration;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.TransitServer;

/**
 * Starts the transit server stand-in on the configured port and waits for answers that arrive on
 * the main looper.
 */
public final class ServerTestSupport {

    private ServerTestSupport() {
    }

    public static TransitServer startServer() throws Exception {
        TransitServer server = new TransitServer(TransitServer.DEFAULT_PORT, 500);
        server.start();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper for the given time. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void setPollingIntervalInS(int seconds) throws Exception {
        Object polling = Configuration.getConfiguration().getServer().getPolling();
        Field field = polling.getClass().getDeclaredField("intervalInS");
        field.setAccessible(true);
        field.set(polling, seconds);
    }
}
