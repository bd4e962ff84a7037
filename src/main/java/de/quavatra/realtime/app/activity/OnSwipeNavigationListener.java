package de.quavatra.realtime.app.activity;

/**
 * Told when its screen is swiped into view or out of it.
 */
public interface OnSwipeNavigationListener {

    void onSwipeIn();

    void onSwipeOut();
}
