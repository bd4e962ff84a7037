/*
 * Carries two widget defaults, the number of departures to show and whether the line filter
 * applies in the widget; only getters exist.
 */
package de.quavatra.realtime.app.util.configuration;

/**
 * The defaults of the home-screen widget's settings.
 */
public class WidgetConfig {

    private int defaultNumberOfDepartures;
    private boolean useFilterInWidget;

    public int getDefaultNumberOfDepartures() {
        return defaultNumberOfDepartures;
    }

    public boolean getUseFilterInWidget() {
        return useFilterInWidget;
    }
}
