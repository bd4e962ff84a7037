/*
 * Shows one trip in a TripFragment, taking trip id, line name, destination and related values
 * either from extras built by newIntentExtras or, when started with ACTION_VIEW, from the query
 * parameters of a shared link. onCreate reads those values into fields, sets the title from the
 * line name, then creates the fragment on first start or looks it up by tag after recreation. The
 * share menu item builds a link with the same parameter names that readFinalData parses, so the
 * two must stay in step. Error reports are forwarded to the fragment held in the field.
 */
package de.quavatra.realtime.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.fragment.TripFragment;
import de.quavatra.realtime.app.util.Log;
import de.quavatra.realtime.app.util.configuration.Configuration;

public class TripActivity extends ActionItemBaseActivity {

    private static final String TAG = TripActivity.class.getName();

    /**
     * Prefixing each key with the full class name keeps these keys distinct from extras that other
     * components put into the same Intent.
     */
    private static final String TRIP_ID_EXTRAS_KEY = TAG + "TRIP_ID_EXTRAS_KEY";
    private static final String LINE_NAME_EXTRAS_KEY = TAG + "LINE_NAME_EXTRAS_KEY";
    private static final String DESTINATION_TEXT_EXTRAS_KEY = TAG + "DESTINATION_TEXT_EXTRAS_KEY";
    private static final String STOP_POINT_TYPE_EXTRAS_KEY = TAG + "STOP_POINT_TYPE_EXTRAS_KEY";
    private static final String HIGHLIGHTED_STOP_ID_EXTRAS_KEY = TAG + "HIGHLIGHTED_STOP_ID_EXTRAS_KEY";
    private static final String HIGHLIGHTED_VISIT_NUMBER_EXTRAS_KEY = TAG + "HIGHLIGHTED_VISIT_NUMBER_EXTRAS_KEY";

    private static final int DIRECTION_ID_NOT_SET = 0;
    /**
     * Marks that no visit is highlighted; the field keeps this value when the extras carry no
     * highlight keys, and it is passed on to TripFragment unchanged.
     */
    private static final int HIGHLIGHTED_VISIT_NUMBER_NOT_SET = -1;

    private static final String TRIP_ACTIVITY_FRAGMENT_TAG = TAG + ".TRIP_ACTIVITY_FRAGMENT_TAG";

    /**
     * This key is present only when a low-floor flag was given and the appearance configuration
     * enables it, so readers must test for it rather than read a default.
     */
    private static final String LOW_FLOOR_KEY = TAG + "LOW_FLOOR_KEY";
    private TripFragment fragment = null;

    private String tripId = null;

    private String lineName = null;

    private String destinationText = null;

    private String stopPointType = null;

    private String highlightedStopId = null;

    /**
     * Boxed so that null can mean the low-floor state is unknown, which is distinct from false.
     */
    private Boolean isLowFloorVehicle = null;

    private int highlightedVisitNumber = HIGHLIGHTED_VISIT_NUMBER_NOT_SET;

    private MenuItem share = null;

    public static Bundle newIntentExtras(final String tripId,
                                         final String lineName, final String stopPointType, final String destinationText, final Boolean isLowFloorVehicle) {
        if (Log.D) {
            Log.d(TAG, "newIntentExtras()");
        }
        // Sized for the seven distinct keys the two overloads can write: trip id, line name,
        // destination, stop point type, low floor, highlighted stop id and visit number.
        Bundle intentExtras = new Bundle(7);
        intentExtras.putString(TRIP_ID_EXTRAS_KEY, tripId);
        intentExtras.putString(LINE_NAME_EXTRAS_KEY, lineName);
        intentExtras.putString(DESTINATION_TEXT_EXTRAS_KEY, destinationText);
        intentExtras.putString(STOP_POINT_TYPE_EXTRAS_KEY, stopPointType);

        // A null flag or a disabled configuration leaves the key out, and the activity then keeps
        // isLowFloorVehicle as null.
        if (isLowFloorVehicle != null) {
            if (Configuration.getConfiguration().getAppearance().isShowUra2LowFloorEnabled()) {
                intentExtras.putBoolean(LOW_FLOOR_KEY, isLowFloorVehicle);
            }
        }
        return intentExtras;
    }

    public static Bundle newIntentExtras(final String tripId,
                                         final String lineName, final String stopPointType, final String destinationText,
                                         final int highlightedVisitNumber, final String highlightedStopId, final Boolean isLowFloorVehicle) {
        if (Log.D) {
            Log.d(TAG, "newIntentExtras()");
        }
        final Bundle intentExtras = newIntentExtras(tripId, lineName, stopPointType, destinationText, isLowFloorVehicle);
        // The stop id and visit number are always written together, because readFinalExtras checks
        // only the stop id key before reading the visit number.
        intentExtras.putString(HIGHLIGHTED_STOP_ID_EXTRAS_KEY, highlightedStopId);
        intentExtras.putInt(HIGHLIGHTED_VISIT_NUMBER_EXTRAS_KEY, highlightedVisitNumber);
        intentExtras.putString(STOP_POINT_TYPE_EXTRAS_KEY, stopPointType);
        return intentExtras;
    }

    @Override
    public void onResume() {
        if (Log.D) {
            Log.d(TAG, "onResume()");
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_trip, menu);
        share = menu.findItem(R.id.menu_share);
        return true;
    }

    /**
     * Only the share item is handled here; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // The link carries trip id, line name and destination as encoded query parameters.
                // Spaces in the destination become underscores, and readFinalData turns them back,
                // e.g. "Main Station" is sent as "Main_Station". A missing destination is sent empty.
                String homepage = Configuration.getConfiguration().getServer().getUrlShare() + "?tripid=" + Uri.encode(tripId) + "&linename=" + Uri.encode(lineName)
                        + "&destination=" + Uri.encode(destinationText != null ? destinationText.replace(" ", "_") : "");
                String playstoreAndroid = Configuration.getConfiguration().getServer().getUrlStoreAndroid();
                String playstoreIOS = Configuration.getConfiguration().getServer().getUrlStoreIOS();

                String appName = getResources().getString(R.string.app_name);

                // The format arguments are line name, destination, Android store link, iOS store
                // link, shared link and app name, in that order, so the string resource must use
                // the same positions.
                String shareMessage = getResources().getString(R.string.share_text, lineName, destinationText, playstoreAndroid, playstoreIOS, homepage, appName);
                String shareSubject = getResources().getString(R.string.share_subject, lineName, destinationText);

                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);

                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_choose_app)));

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Log.D) {
            Log.d(TAG, "onCreate()");
        }
        // Set content view
        setContentView(R.layout.activity_trip);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_shadow);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        try {
            // If either reader throws, the exception is logged and setup goes on with whatever
            // fields were filled so far, the rest staying null or unset.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                // Opened from a shared link
                readFinalData();
            } else {
                readFinalExtras();
            }
        } catch (Exception ex) {
            if (Log.E) {
                Log.e(TAG, "onCreate() - could not get Intent or Action from Intent", ex);
            }
        }

        setupActionBar();

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of adding a second one on top.
        if (savedInstanceState == null) {
            createFragments();
        } else {
            findFragments();
        }
    }

    /**
     * Reads all the needed data from the extras
     */
    private void readFinalExtras() {
        if (Log.D) {
            Log.d(TAG, "readFinalExtras()");
        }
        // getExtras can be null when the activity is started without extras; the first getString
        // then throws and the catch in onCreate logs it.
        final Bundle extras = getIntent().getExtras();

        tripId = extras.getString(TRIP_ID_EXTRAS_KEY);
        lineName = extras.getString(LINE_NAME_EXTRAS_KEY);
        destinationText = extras.getString(DESTINATION_TEXT_EXTRAS_KEY);
        stopPointType = extras.getString(STOP_POINT_TYPE_EXTRAS_KEY);

        if (extras.containsKey(HIGHLIGHTED_STOP_ID_EXTRAS_KEY)) {
            highlightedStopId = extras.getString(HIGHLIGHTED_STOP_ID_EXTRAS_KEY);
            highlightedVisitNumber = extras.getInt(HIGHLIGHTED_VISIT_NUMBER_EXTRAS_KEY);
        }

        // containsKey is needed because getBoolean returns false for a missing key, which would
        // lose the unknown state.
        if (extras.containsKey(LOW_FLOOR_KEY)) {
            isLowFloorVehicle = extras.getBoolean(LOW_FLOOR_KEY);
        }
    }

    /**
     * Reads all the needed data from the data / uri
     */
    private void readFinalData() {
        if (Log.D) {
            Log.d(TAG, "readFinalData()");
        }

        // The link carries only trip id, line name and destination, so stop point type, highlight
        // and low-floor values stay at their unset values for shared links.
        final Uri uri = getIntent().getData();

        try {
            tripId = uri.getQueryParameter("tripid");
            lineName = uri.getQueryParameter("linename");
            // getQueryParameter returns decoded text; if the destination parameter is absent, the
            // call on null throws, the catch logs it, and tripId and lineName stay as already
            // read.
            destinationText = uri.getQueryParameter("destination").replace("_", " ");

        } catch (Exception ex) {
            if (Log.E) {
                Log.e(TAG, "readFinalData()", ex);
            }
        }
    }

    private void setupActionBar() {
        if (Log.D) {
            Log.d(TAG, "setupActionBar()");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // The title is built from the line_number string with the line name, which is null if
        // neither reader set it.
        setTitle(getResources().getString(R.string.line_number, lineName));

    }

    private void createFragments() {
        if (Log.D) {
            Log.d(TAG, "createFragments()");
        }
        fragment = TripFragment.newInstance(tripId, lineName, stopPointType, destinationText, highlightedStopId, highlightedVisitNumber, isLowFloorVehicle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The tag is what findFragments uses to recover this instance after recreation.
        ft.replace(R.id.fragment_trip_recycler, fragment, TRIP_ACTIVITY_FRAGMENT_TAG);
        ft.commit();
    }

    private void findFragments() {
        if (Log.D) {
            Log.d(TAG, "findFragments()");
        }
        fragment = (TripFragment) getSupportFragmentManager().findFragmentByTag(TRIP_ACTIVITY_FRAGMENT_TAG);
    }

    @Override
    public void onReportError() {
        if (Log.D) {
            Log.d(TAG, "onReportError()");
        }
        // Relies on the fragment having been created or found in onCreate.
        fragment.onReportError();
    }

}
