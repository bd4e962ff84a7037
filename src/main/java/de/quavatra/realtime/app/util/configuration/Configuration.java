/*
 * Loads the app's settings lazily: the first getConfiguration call parses the bundled JSON
 * resource with Gson into this object and its nested config objects, and later calls return that
 * same instance. Gson fills fields by matching JSON keys to field names, so renaming a field
 * changes which key is read.
 */
package de.quavatra.realtime.app.util.configuration;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The app's settings, read once from the bundled file {@value #FILE_NAME} on the class path.
 */
public class Configuration {

    static final String FILE_NAME = "/configuration.json";

    /**
     * Stays null after a failed load, so the next call tries again.
     */
    private static Configuration configuration;

    private ServerConfig server;
    private AppearanceConfig appearance;
    private SearchConfig search;
    private NavigationConfig navigation;
    private WidgetConfig widget;

    public static synchronized Configuration getConfiguration() {
        if (configuration == null) {
            // A missing resource gives a null stream, and the reader constructor throws; like a
            // parse error, this surfaces as IllegalStateException.
            try (Reader reader = new InputStreamReader(Configuration.class.getResourceAsStream(FILE_NAME), StandardCharsets.UTF_8)) {
                configuration = new Gson().fromJson(reader, Configuration.class);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read " + FILE_NAME, e);
            }
        }
        return configuration;
    }

    public ServerConfig getServer() {
        return server;
    }

    public AppearanceConfig getAppearance() {
        return appearance;
    }

    public SearchConfig getSearch() {
        return search;
    }

    public NavigationConfig getNavigation() {
        return navigation;
    }

    public WidgetConfig getWidget() {
        return widget;
    }
}
