/*
 * Hosts a settings panel, a journey result list and a search history as child fragments in one
 * layout, and routes the callbacks between them. The settings fragment builds and triggers
 * queries, the results fragment runs them, and the history fragment is shown instead of the
 * results while there are no journeys. When the layout allows it, the settings panel slides up and
 * down with the result list's scrolling, using translationY animators built after the first layout
 * pass. A start or destination set to the device's own position is turned into an address by
 * FetchAddressIntentService, and the reply comes back through AddressResultReceiver into the
 * results model. onCreateView builds the child fragments and the receiver, onResume wires
 * listeners and picks history or results, and onPause unwires them.
 */
package de.quavatra.realtime.app.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.m4b.maps.model.LatLng;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.activity.OnSwipeNavigationListener;
import de.quavatra.realtime.app.model.bookmarks.JourneySearchPreset;
import de.quavatra.realtime.app.service.AddressResultReceiver;
import de.quavatra.realtime.app.service.FetchAddressIntentService;
import de.quavatra.realtime.app.ura.query.Ura3JourneyQuery;
import de.quavatra.realtime.app.ura.response.data.Address;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.data.MyLocation;
import de.quavatra.realtime.app.util.Log;
import de.quavatra.realtime.app.util.OnJourneyQueryStartedListener;

/**
 * Parent of the settings, results and history fragments, and the listener for all three: their
 * events arrive here and are passed on to the matching sibling.
 */
public class JourneySearchFragment extends SwipeNavigationFragment
        implements OnSwipeNavigationListener, JourneySearchHistoryFragment.OnSearchHistoryItemActionListener,
        JourneySearchResultsFragment.JourneySearchResultsFragmentListener,
        JourneySearchSettingsFragment.OnSearchSettingsChangedListener, AddressResultReceiver.Receiver,
        OnJourneyQueryStartedListener {
    private static final String TAG = JourneySearchFragment.class.getName();
    /**
     * Tags under which each child is added, so that after recreation the existing instance is
     * found again with findFragmentByTag rather than created twice.
     */
    private static final String JOURNEY_SETTINGS_FRAGMENT_TAG = TAG + ".JOURNEY_SETTINGS_FRAGMENT_TAG";
    private static final String JOURNEY_SEARCH_RESULTS_FRAGMENT_TAG = TAG + ".JOURNEY_SEARCH_RESULTS_FRAGMENT_TAG";
    private static final String JOURNEY_SEARCH_HISTORY_FRAGMENT_TAG = TAG + ".JOURNEY_SEARCH_HISTORY_FRAGMENT_TAG";
    /**
     * Duration of the scroll-driven panel slide and of the reveal when a new search starts; the
     * initial state and direct location changes pass 0 instead.
     */
    private static final long ANIMATION_DURATION_MILLIS = 500;
    /**
     * Tells onReceiveResult which end of the base journey the next reverse-geocoded address fills:
     * true for the start, false for the destination.
     */
    private Boolean isMyLocationStart;
    private JourneySearchResultsFragment journeySearchResultsFragment;
    private JourneySearchSettingsFragment journeySearchSettingsFragment;
    private JourneySearchHistoryFragment journeySearchHistoryFragment;
    private FrameLayout settingsBackgroundLayout;
    private ViewGroup root;
    /**
     * Tracks which of the two animations was started last, so onListScroll does not restart the
     * one that is already in effect.
     */
    private boolean isSettingsHidden = false;
    /**
     * Stays null until createAnimations runs after the first layout pass, and only if the
     * animate_journey_settings resource is true.
     */
    private AnimatorSet showSettingsAnimation;
    private AnimatorSet hideSettingsAnimation;
    // Whether the view was created from a saved instance state.
    private boolean hasSavedInstanceState;
    /**
     * Kept in a field so the same instance can be removed after its first call and again in
     * onPause.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    /**
     * Holds the host activity, so the activity must implement
     * OnJourneySearchFragmentResumeListener or the cast in onCreateView throws ClassCastException.
     */
    private OnJourneySearchFragmentResumeListener onResumeListener;
    private AddressResultReceiver resultReceiver;

    public interface OnJourneySearchFragmentResumeListener {
        /**
         * Callback, called when the fragment registers its listeners in onResume().
         */
        void onJourneySearchFragmentResume(JourneySearchFragment fragment);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(Log.D) Log.d(TAG, "onCreateView()");

        super.onCreateView(inflater, container, savedInstanceState);

        // Set before setUpFragments, because each setup method uses this flag to choose between
        // finding a restored child by tag and creating a new one.
        hasSavedInstanceState = savedInstanceState != null;
        root = (ViewGroup) inflater.inflate(R.layout.fragment_route, container, false);
        // The activity is cast here and told about this fragment on every onResume.
        onResumeListener = (OnJourneySearchFragmentResumeListener) getActivity();
        // Needs root already inflated, because each setup method first checks that its container
        // id exists in this layout.
        setUpFragments();
        settingsBackgroundLayout = (FrameLayout) root.findViewById(R.id.fragment_journey_settings_background);

        // The Handler belongs to the thread that runs onCreateView, which is the UI thread, so
        // address results are delivered where the views and model can be changed.
        resultReceiver = new AddressResultReceiver(new Handler());
        resultReceiver.setReceiver(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(Log.D) Log.d(TAG, "onResume()");
        registerListeners();

        if(journeySearchHistoryFragment != null) {
            journeySearchHistoryFragment.refreshData();
        }
        // The history is shown when there are no journeys to list, or when the layout has no
        // history button, which means there is no other way to reach the history.
        if(journeySearchResultsFragment.getModel().getJourneyCount() == 0 ||
                journeySearchSettingsFragment.getHistoryButtonVisibility() == View.GONE) {
            showFragment(journeySearchHistoryFragment);
        } else {
            hideFragment(journeySearchHistoryFragment);
        }
        // Runs after the show or hide above, because the button state depends on whether the
        // history is hidden.
        handleHistoryButton();
    }

    private void registerListeners() {
        // Gives the activity a reference to this fragment each time it resumes.
        onResumeListener.onJourneySearchFragmentResume(this);

        // A resource flag per configuration; when it is false the panel never slides and no
        // animators are built.
        boolean animateSettings = getResources().getBoolean(R.bool.animate_journey_settings);

        if (animateSettings) {
            registerAnimateSettingsListeners();
        }
        if (journeySearchHistoryFragment != null) {
            journeySearchHistoryFragment.setListener(this);
        }
    }

    /**
     * Defers the setup to a global layout callback, because the panel's measured height is 0 until
     * the first layout pass.
     */
    private void registerAnimateSettingsListeners() {
        if (Log.D) {
            Log.d(TAG, "registerAnimateSettingsListeners()");
        }

        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Sizes the results list's header item to the panel's measured height.
                if (journeySearchResultsFragment != null)
                    journeySearchResultsFragment.setHeaderItemHeight(settingsBackgroundLayout.getMeasuredHeight());
                initializeAnimations();
                initializeSettingsState();
            }
        };

        root.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private void initializeAnimations() {
        if (Log.D) {
            Log.d(TAG, "initializeAnimations()");
        }

        // The listener is removed right after the first run, so the animators are built once per
        // resume instead of on every layout pass.
        createAnimations();
        removeOnGlobalLayoutListener();
    }

    private void createAnimations() {
        if (Log.D) {
            Log.d(TAG, "createAnimations()");
        }

        // Example: with a measured height of 200 px, show moves translationY from -200 to 0 and
        // hide moves it from 0 to -200, so the hidden panel sits just above its own top edge.
        float backgroundLayoutHeight = settingsBackgroundLayout.getMeasuredHeight();
        // Setup Animations.
        showSettingsAnimation = new AnimatorSet();
        showSettingsAnimation.playTogether(
                ObjectAnimator.ofFloat(settingsBackgroundLayout, "translationY", -backgroundLayoutHeight, 0));

        hideSettingsAnimation = new AnimatorSet();
        hideSettingsAnimation.playTogether(
                ObjectAnimator.ofFloat(settingsBackgroundLayout, "translationY", 0, -backgroundLayoutHeight));
    }

    private void initializeSettingsState() {
        if (Log.D) {
            Log.d(TAG, "initializeSettingsState()");
        }

        // Set initial state of settings.
        if (journeySearchResultsFragment != null) {
            if (!journeySearchResultsFragment.isHeaderItemVisible()) {
                // A duration of 0 applies the state at once; the panel starts hidden when the
                // list's header item is not visible, meaning the list was already scrolled past
                // it.
                hideSettings(0);
            } else {
                showSettings(0);
            }
        }
    }

    private void handleHistoryButton() {
        // The button is enabled only when the history is hidden and has entries to show.
        boolean hasSearchHistory =  journeySearchHistoryFragment.isHidden() && journeySearchHistoryFragment.hasSearchHistory();
        journeySearchSettingsFragment.changeHistoryButtonState(hasSearchHistory);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(Log.D) Log.d(TAG, "onPause()");
        unregisterListeners();
    }

    private void unregisterListeners() {
        if (Log.D) {
            Log.d(TAG, "unregisterListeners()");
        }

        removeOnGlobalLayoutListener();
        if (journeySearchHistoryFragment != null) {
            // Clearing the listener means history events are not delivered to this fragment while
            // it is paused; onResume sets it again.
            journeySearchHistoryFragment.setListener(null);
        }
    }

    private void removeOnGlobalLayoutListener() {
        if (Log.D) {
            Log.d(TAG, "removeOnGlobalLayoutListener()");
        }

        // removeGlobalOnLayoutListener is the name before API 16 (Jelly Bean);
        // removeOnGlobalLayoutListener replaces it from API 16 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            root.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        } else {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    private void setUpFragments() {
        if (Log.D) Log.d(TAG, "setUpFragments()");
        // Settings comes first so that showSearchHistoryFragment below can reset its history
        // button; when there are no journeys the results are hidden and the history is shown in
        // their place.
        setupSettingsFragment();
        setupSearchHistoryFragment();
        setupSelectionFragment();
        if (journeySearchResultsFragment.getModel().getJourneyCount() == 0) {
            hideFragment(journeySearchResultsFragment);
            showSearchHistoryFragment(journeySearchHistoryFragment);
        }
    }

    private void setupSettingsFragment() {
        if (Log.D) {
            Log.d(TAG, "setupSettingsFragment()");
        }

        if (root.findViewById(R.id.fragment_journey_settings) != null) {
            // A non-null field or a restored state means the child should already be in the child
            // fragment manager, so it is looked up by tag instead of being created.
            if (journeySearchSettingsFragment != null || hasSavedInstanceState) {
                journeySearchSettingsFragment = (JourneySearchSettingsFragment) getChildFragmentManager()
                        .findFragmentByTag(JOURNEY_SETTINGS_FRAGMENT_TAG);
            } else {
                journeySearchSettingsFragment = new JourneySearchSettingsFragment();
                if (getArguments() != null) {
                    // The settings child receives this fragment's own arguments, when there are
                    // any.
                    journeySearchSettingsFragment.setArguments(getArguments());
                }
            }

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // replace with the tag makes the instance findable by tag on later lookups.
            transaction.replace(R.id.fragment_journey_settings, journeySearchSettingsFragment, JOURNEY_SETTINGS_FRAGMENT_TAG)
                    .commit();
        }
    }


    /**
     * Public and also called from changeUiToShowResults; on those later calls the field is set, so
     * the existing instance is looked up by tag and replaced in its container again.
     */
    public void setupSelectionFragment() {
        if (Log.D) {
            Log.d(TAG, "setupSelectionFragment()");
        }

        if (root.findViewById(R.id.fragment_journey_selection) != null) {
            if (journeySearchResultsFragment != null || hasSavedInstanceState) {
                journeySearchResultsFragment = (JourneySearchResultsFragment) getChildFragmentManager().findFragmentByTag(JOURNEY_SEARCH_RESULTS_FRAGMENT_TAG);
            } else {
                journeySearchResultsFragment = JourneySearchResultsFragment.newInstance();
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_journey_selection, journeySearchResultsFragment, JOURNEY_SEARCH_RESULTS_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }


    private void setupSearchHistoryFragment() {
        if (Log.D) {
            Log.d(TAG, "setupSearchHistoryFragment()");
        }

        if (root.findViewById(R.id.fragment_search_history) != null) {
            if (journeySearchHistoryFragment != null || hasSavedInstanceState) {
                journeySearchHistoryFragment = (JourneySearchHistoryFragment) getChildFragmentManager().findFragmentByTag(JOURNEY_SEARCH_HISTORY_FRAGMENT_TAG);
            } else {
                journeySearchHistoryFragment = JourneySearchHistoryFragment.newInstance();
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_search_history, journeySearchHistoryFragment, JOURNEY_SEARCH_HISTORY_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }

    private void showSearchHistoryFragment(JourneySearchHistoryFragment fragment) {
        // The data is refreshed before showing, and the history button is turned off because the
        // history is already on screen.
        fragment.refreshData();
        if (journeySearchSettingsFragment != null) {
            journeySearchSettingsFragment.changeHistoryButtonState(false);
        }
        showFragment(fragment);
    }

    /**
     * Fades the fragment in; the commit is asynchronous and is allowed after state has been saved.
     */
    private void showFragment(Fragment fragment) {
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .show(fragment)
                .commitAllowingStateLoss();
    }

    /**
     * commitNowAllowingStateLoss runs the hide synchronously, so isHidden and isVisible reflect it
     * as soon as this method returns.
     */
    private void hideFragment(Fragment fragment) {
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .hide(fragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * Shows or hides the settings depending on the scrolling state of the result list.
     *
     * @param scrolledDistance The distance the list has been scrolled.
     * @param scrollChange     The change in distance the list has been scrolled since the last call of this method.
     */
    @Override
    public void onListScroll(int scrolledDistance, int scrollChange) {
        if (Log.V) {
            Log.v(TAG, "onListScroll()");
        }

        // Settings layout not available.
        if (settingsBackgroundLayout == null) {
            return;
        }

        // Hide when scrolled down past the settings height, show when scrolled back up within it.
        boolean shouldHideSettings = !isSettingsHidden && scrollChange > 0
                && scrolledDistance >= settingsBackgroundLayout.getMeasuredHeight();
        boolean shouldShowSettings = isSettingsHidden && scrollChange <= 0
                && scrolledDistance <= settingsBackgroundLayout.getMeasuredHeight();

        if (shouldHideSettings) {
            hideSettings(ANIMATION_DURATION_MILLIS);
        } else if (shouldShowSettings) {
            showSettings(ANIMATION_DURATION_MILLIS);
        }
    }

    private void hideSettings(long duration) {
        if (Log.D) {
            Log.d(TAG, "hideSettings");
        }

        // The flag is set before the animation starts, so scroll events that arrive during the
        // animation already see the new state.
        isSettingsHidden = true;
        hideSettingsAnimation.setDuration(duration);
        hideSettingsAnimation.start();
    }

    private void showSettings(long duration) {
        if (Log.D) {
            Log.d(TAG, "showSettings");
        }

        isSettingsHidden = false;
        showSettingsAnimation.setDuration(duration);
        showSettingsAnimation.start();
    }

    @Override
    public void onStartNewSearch() {
        if (Log.D) {
            Log.d(TAG, "onStartNewSearch()");
        }
        // The result list is scrolled back first so the settings panel is visible while the new
        // search runs.
        moveResultListToTop(ANIMATION_DURATION_MILLIS);

        Location start = journeySearchSettingsFragment.getStartLocation();
        Location destination = journeySearchSettingsFragment.getDestinationLocation();
        // Searching with the own location requires a known current position
        if (journeySearchSettingsFragment.getCurrentPosition() != null) {
            setStartInBaseLocation();
            setDestinationInBaseLocation();
            onStartSearch();
        } else if (start instanceof MyLocation || destination instanceof MyLocation) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.no_gps_title);
            builder.setMessage(R.string.no_gps_message);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        } else {
            setStartInBaseLocation();
            setDestinationInBaseLocation();
            onStartSearch();
        }
    }

    @Override
    public void onStartSearch() {
        if (Log.D) {
            Log.d(TAG, "onStartSearch()");
        }
        // The search itself is started by the settings fragment.
        journeySearchSettingsFragment.onStartSearch();
    }

    @Override
    public void onFinishSearch() {
        if (Log.D) Log.d(TAG, "onFinishSearch()");
        // Refreshes the model's start and destination before the settings fragment is told that
        // the search has ended.
        journeySearchResultsFragment.getModel().updateStartAndDestination();
        if (journeySearchSettingsFragment != null) {
            journeySearchSettingsFragment.onFinishSearch();
        }
    }

    @Override
    public boolean isSwipedIn() {
        // Forwards to the base class without adding anything.
        return super.isSwipedIn();
    }

    @Override
    public Ura3JourneyQuery getSearchSettings() {
        if (Log.V) Log.v(TAG, "getSearchSettings()");
        // Lets the results fragment read the query currently held by the settings fragment.
        return journeySearchSettingsFragment.getJourneyQuery();
    }


    @Override
    public void onSwipeOut() {
        if(Log.V) Log.v(TAG, "onSwipeOut()");
        if (journeySearchSettingsFragment != null) {
            journeySearchSettingsFragment.onSwipeOut();
        }
        if (journeySearchResultsFragment != null) {
            journeySearchResultsFragment.onSwipeOut();
        }
    }

    @Override
    public void onSwipeIn() {
        if(Log.V) Log.v(TAG, "onSwipeIn()");
        if (journeySearchResultsFragment != null) {
            journeySearchResultsFragment.onSwipeIn();
        }
        // The history only receives onSwipeIn while it is visible.
        if (journeySearchHistoryFragment != null && journeySearchHistoryFragment.isVisible()) {
            journeySearchHistoryFragment.onSwipeIn();
        }
    }

    @Override
    public void startQuery(Ura3JourneyQuery query) {
        if (Log.V) Log.v(TAG, "startQuery()");
        // Queries are dropped when the layout has no results container and the field is therefore
        // null.
        if (journeySearchResultsFragment != null) {
            journeySearchResultsFragment.startSearch(query);
        }
    }

    @Override
    public void onQueryFinished() {
        if (Log.V) Log.v(TAG, "onQueryFinished()");
        if (journeySearchSettingsFragment != null) {
            journeySearchSettingsFragment.onFinishSearch();
        }
    }

    @Override
    public void stopQuery() {
        if (Log.V) Log.v(TAG, "stopQuery()");
        journeySearchResultsFragment.cancelSearch();
    }

    public void setStartLocation(Location location) {
        // A null location means the device's own position, stored as a new MyLocation.
        if (location != null) {
            journeySearchSettingsFragment.setStartLocation(location, true);
        } else {
            journeySearchSettingsFragment.setStartLocation(new MyLocation(), true);
        }
        // Duration 0, so the panel reappears at once when a location is set from outside.
        moveResultListToTop(0);
    }

    public void setDestinationLocation(Location location) {
        if (location != null) {
            journeySearchSettingsFragment.setDestinationLocation(location, true);
        } else {
            journeySearchSettingsFragment.setDestinationLocation(new MyLocation(), true);
        }
        moveResultListToTop(0);
    }

    public void resetTimeSettings() {
        if (Log.D) {
            Log.d(TAG, "resetTimeSettings()");
        }
        journeySearchSettingsFragment.resetTimeSettings();
    }

    public void triggerQuery() {
        if (Log.D) {
            Log.d(TAG, "triggerQuery()");
        }
        journeySearchSettingsFragment.triggerJourneyQueryAfterResume();
    }

    private void moveResultListToTop(long animationDuration) {
        if (Log.V) Log.v(TAG, "moveResultListToTop()");
        // Only acts when the panel is hidden: the list is scrolled to the top and the panel shown,
        // so the panel state stays consistent with the list position.
        if (isSettingsHidden) {
            journeySearchResultsFragment.scrollToTop();
            showSettings(animationDuration);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to the results fragment.
        if(journeySearchResultsFragment != null) {
            journeySearchResultsFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSortingModeChange(String newSortingMode) {
        if (Log.D) Log.d(TAG, "onSortingModeChange() - sortingMode: " + newSortingMode);
        if (journeySearchResultsFragment != null) {
            journeySearchResultsFragment.changeSortingMode(newSortingMode);
        }
    }

    @Override
    public void onQuerySettingsChange(Ura3JourneyQuery query) {
        if (Log.V) Log.v(TAG, "onQuerySettingsChange()");
        if (journeySearchResultsFragment != null) {
            journeySearchResultsFragment.onQuerySettingsChange(query);
        }
    }

    @Override
    public void onShowHistories() {
        if (Log.D) {
            Log.d(TAG, "onShowHistories()");
        }
        // if the activity is in landscape and there is no search history button
        // the search results shouldn't be hidden
        if(!(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                journeySearchSettingsFragment.getHistoryButtonVisibility() == View.GONE)) {
            hideFragment(journeySearchResultsFragment);
        }
        showSearchHistoryFragment(journeySearchHistoryFragment);
        // Clears the last search settings and hides the outdated notice, since the list no longer
        // shows a current search.
        journeySearchResultsFragment.getModel().setLastSearchSettings(null);
        journeySearchResultsFragment.hideOutdatedNotice();
    }

    @Override
    public void onReadyToTriggerJourneyQuery() {
        // Switches from history to results as soon as the settings fragment is ready to run a
        // query.
        changeUiToShowResults();
    }

    @Override
    public void onPicksButtonClick() {
        // Refreshes the history only while it is on screen.
        if (journeySearchHistoryFragment.isVisible()) {
            journeySearchHistoryFragment.refreshData();
        }
    }

    /**
     * Collects the error report information of the settings and result fragments.
     * @return The combined error report text.
     */
    public String onReportError() {
        if (Log.D) {
            Log.d(TAG, "onReportError()");
        }
        String result = journeySearchSettingsFragment.onReportError();
        // The results fragment's report text is appended directly after the settings text, without
        // a separator.
        return journeySearchResultsFragment != null ? result + journeySearchResultsFragment.onReportError() : result;
    }

    public void setStartInBaseLocation() {
        if (journeySearchSettingsFragment != null) {
            Location startLocation = journeySearchSettingsFragment.getStartLocation();
            // A MyLocation start is reverse-geocoded in the background, and onReceiveResult later
            // writes the address into the base journey; getCurrentPosition must be non-null here,
            // which onStartNewSearch ensures before reaching this branch.
            if (startLocation instanceof MyLocation) {
                Location currentPos = journeySearchSettingsFragment.getCurrentPosition();
                LatLng latLng = new LatLng(currentPos.getLatitude(), currentPos.getLongitude());
                FetchAddressIntentService.enqueueWorkWithPosition(getContext(), resultReceiver, latLng);
                isMyLocationStart = true;
            } else {
                // A fixed start location is copied into the base journey at once.
                if (journeySearchResultsFragment != null)
                    journeySearchResultsFragment.getModel().getBaseJourney().setStartLocation(startLocation);
            }
        }
    }

    public void setDestinationInBaseLocation() {
        if (journeySearchSettingsFragment != null) {
            Location destLocation = journeySearchSettingsFragment.getDestinationLocation();
            // Same flow as the start: the flag is set to false so the address reply fills the end
            // location.
            if (destLocation instanceof MyLocation) {
                // Resolve the address of the current position
                Location currentPos = journeySearchSettingsFragment.getCurrentPosition();
                LatLng latLng = new LatLng(currentPos.getLatitude(), currentPos.getLongitude());
                FetchAddressIntentService.enqueueWorkWithPosition(getContext(), resultReceiver, latLng);
                isMyLocationStart = false;
            } else {
                if (journeySearchResultsFragment != null)
                    journeySearchResultsFragment.getModel().getBaseJourney().setEndLocation(destLocation);
            }
        }
    }

    @Override
    public void OnSearchHistoryItemClick(JourneySearchPreset searchHistoryEntry) {
        if (Log.D) {
            Log.d(TAG, "OnSearchHistoryItemClick()");
        }
        // Set start and destination from entry
        setStartLocation(searchHistoryEntry.getStart());
        setDestinationLocation(searchHistoryEntry.getDestination());
        setStartLocation(searchHistoryEntry.getStart());
        setDestinationLocation(searchHistoryEntry.getDestination());
        // Reset time
        resetTimeSettings();
        triggerQuery();
        changeUiToShowResults();
    }

    public void changeUiToShowResults() {
        // Runs the selection setup again so the results child is in its container before it is
        // shown.
        setupSelectionFragment();
        if (journeySearchHistoryFragment != null &&
                this.journeySearchSettingsFragment.getHistoryButtonVisibility() != View.GONE) {
            hideFragment(journeySearchHistoryFragment);
        }
        if (journeySearchSettingsFragment != null) {
            // Turns the history button on so the user can go back from the results to the history.
            journeySearchSettingsFragment.changeHistoryButtonState(true);
        }
        showFragment(journeySearchResultsFragment);
    }

    public void changeUiToEmptySearchHistory() {
        if (journeySearchHistoryFragment != null) {
            // Refreshes the history and turns the history button off.
            journeySearchHistoryFragment.refreshData();
        }
        if (journeySearchSettingsFragment != null) {
            journeySearchSettingsFragment.changeHistoryButtonState(false);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // resultCode is not checked; the address is read from the bundle under
        // FetchAddressIntentService.RESULT_DATA_KEY.
        Address address = (Address) resultData.getSerializable(FetchAddressIntentService.RESULT_DATA_KEY);
        if (journeySearchResultsFragment != null) {
            // The flag set by the last geocode request decides whether the address becomes the
            // start or the end of the base journey, then the model refreshes its start and
            // destination.
            if (isMyLocationStart) {
                journeySearchResultsFragment.getModel().getBaseJourney().setStartLocation(address);
            } else {
                journeySearchResultsFragment.getModel().getBaseJourney().setEndLocation(address);
            }
            journeySearchResultsFragment.getModel().updateStartAndDestination();
        }
    }
}
