/*
 * Loads the shared test journey from the journey.json classpath resource, either as raw text for
 * tests that embed or alter it, or parsed into a Journey by the production parser.
 */
package de.quavatra.realtime.app.ura.response;

import de.quavatra.realtime.app.ura.response.data.Journey;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The test journey of journey.json: walk (two route instructions), ride with one halt, walk.
 */
public final class JourneyJson {

    public static final long T0 = 1_700_000_000_000L;
    /**
     * Milliseconds in one minute.
     */
    public static final long MIN = 60_000L;

    private JourneyJson() {
    }

    public static String text() {
        // Reads the resource as UTF-8 and rethrows a read failure unchecked, so callers need no
        // throws clause.
        try (InputStream in = JourneyJson.class.getResourceAsStream("/journey.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Journey journey() {
        return (Journey) new Ura3GsonResponseParser().parseData(text());
    }
}
