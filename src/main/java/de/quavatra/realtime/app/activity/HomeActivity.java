package de.quavatra.realtime.app.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.contentprovider.SearchSuggestionContentProvider;
import de.quavatra.realtime.app.fragment.JourneySearchFragment;
import de.quavatra.realtime.app.fragment.JourneySearchSettingsFragment;
import de.quavatra.realtime.app.service.StaticMapDataBaseUpdaterFacade;
import de.quavatra.realtime.app.ura.exception.UraException;
import de.quavatra.realtime.app.ura.response.Ura3GsonResponseParser;
import de.quavatra.realtime.app.ura.response.data.Location;
import de.quavatra.realtime.app.ura.response.data.StopPoint;

/**
 * The app's start: the journey planner under a toolbar whose search field suggests locations. A
 * picked stop point opens its screen; any other picked location becomes the journey's destination.
 * At launch it checks for newer stop data.
 */
public class HomeActivity extends BaseActivity implements JourneySearchFragment.OnJourneySearchFragmentResumeListener {

    private static final String JOURNEY_SEARCH_FRAGMENT_TAG = HomeActivity.class.getName() + ".JOURNEY_SEARCH_FRAGMENT";

    private JourneySearchFragment journeySearchFragment;
    private Location pendingDestination;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isErrorReportingAvailable = true;
        setContentView(R.layout.activity_home);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_shadow));
        journeySearchFragment = (JourneySearchFragment) getSupportFragmentManager().findFragmentByTag(JOURNEY_SEARCH_FRAGMENT_TAG);
        if (journeySearchFragment == null) {
            journeySearchFragment = new JourneySearchFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.home_content, journeySearchFragment, JOURNEY_SEARCH_FRAGMENT_TAG).commit();
        }
        handleIntent(getIntent());
        if (savedInstanceState == null) {
            // the application's notification presenter shows how the check goes
            StaticMapDataBaseUpdaterFacade.getInstance(this).startUpdateCheck();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * A picked suggestion comes as ACTION_VIEW with the location's JSON as data. A typed search is
     * kept among the recent queries; it, and a picked recent search (ACTION_VIEW with the query and
     * no data), is looked up as the suggestion that the user would have picked.
     */
    private void handleIntent(Intent intent) {
        final String query = intent.getStringExtra(SearchManager.QUERY);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            new SearchRecentSuggestions(this, SearchSuggestionContentProvider.AUTHORITY, SearchSuggestionContentProvider.MODE)
                    .saveRecentQuery(query, null);
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null) {
            Location location;
            try {
                location = (Location) new Ura3GsonResponseParser().parseData(intent.getDataString());
            } catch (UraException | ClassCastException e) {
                return;
            }
            showLocation(location);
        } else if ((Intent.ACTION_SEARCH.equals(intent.getAction()) || Intent.ACTION_VIEW.equals(intent.getAction())) && query != null) {
            JourneySearchSettingsFragment.lookUpLocation(this, query, location -> {
                if (location == null) {
                    Toast.makeText(this, getString(R.string.no_location_found, query), Toast.LENGTH_SHORT).show();
                } else {
                    showLocation(location);
                }
            });
        }
    }

    /**
     * A stop point opens its screen; any other location becomes the journey's destination.
     */
    private void showLocation(Location location) {
        if (location instanceof StopPoint) {
            StopPoint stopPoint = (StopPoint) location;
            startActivity(new Intent(this, StopPointActivity.class).putExtras(new StopPointActivity().newIntentExtras(
                    stopPoint.getStopPointId(), stopPoint.getStopPointName(), null, stopPoint.getTowards(),
                    stopPoint.getStopPointIndicator())));
        } else if (location != null) {
            pendingDestination = location;
            if (journeySearchFragment.isResumed()) {
                onJourneySearchFragmentResume(journeySearchFragment);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.add(Menu.NONE, R.id.menu_search, Menu.NONE, R.string.search);
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchItem.setActionView(searchView);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onJourneySearchFragmentResume(JourneySearchFragment fragment) {
        journeySearchFragment = fragment;
        fragment.setSwipedIn(true);
        fragment.onSwipeIn();
        if (pendingDestination != null) {
            fragment.setDestinationLocation(pendingDestination);
            pendingDestination = null;
        }
    }

    @Override
    public void onReportError() {
        sendErrorReport(journeySearchFragment.onReportError());
    }
}
