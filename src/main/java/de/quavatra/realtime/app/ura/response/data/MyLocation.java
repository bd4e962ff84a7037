package de.quavatra.realtime.app.ura.response.data;

/**
 * The device's own position as a Location; its coordinates are filled in once the position is
 * known.
 */
public class MyLocation extends Location {

    public MyLocation() {
        setType(MyLocation.class.getSimpleName());
    }
}
