package de.quavatra.realtime.app.fragment;

import android.support.v4.app.Fragment;

/**
 * A screen of the swipe navigation: its host tells it whether it is the one in view.
 */
public abstract class SwipeNavigationFragment extends Fragment {

    private boolean isSwipedIn;

    public boolean isSwipedIn() {
        return isSwipedIn;
    }

    public void setSwipedIn(boolean isSwipedIn) {
        this.isSwipedIn = isSwipedIn;
    }
}
