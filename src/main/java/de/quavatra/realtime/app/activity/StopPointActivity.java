package de.quavatra.realtime.app.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.model.bookmarks.BookmarksManager;
import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;

/**
 * Shows a stop point: its name, towards and indicator; its menu adds it to the bookmarks or removes
 * it from them.
 */
public class StopPointActivity extends BaseActivity {

    private static final String TAG = StopPointActivity.class.getName();
    private static final String STOP_POINT_ID_KEY = TAG + ".STOP_POINT_ID";
    private static final String STOP_POINT_NAME_KEY = TAG + ".STOP_POINT_NAME";
    private static final String STOP_POINT_TYPE_KEY = TAG + ".STOP_POINT_TYPE";
    private static final String TOWARDS_KEY = TAG + ".TOWARDS";
    private static final String STOP_POINT_INDICATOR_KEY = TAG + ".STOP_POINT_INDICATOR";

    private final UraStopInformationResponse stopPoint = new UraStopInformationResponse();

    public Bundle newIntentExtras(String stopPointId, String stopPointName, String stopPointType, String towards,
                                  String stopPointIndicator) {
        Bundle extras = new Bundle(5);
        extras.putString(STOP_POINT_ID_KEY, stopPointId);
        extras.putString(STOP_POINT_NAME_KEY, stopPointName);
        extras.putString(STOP_POINT_TYPE_KEY, stopPointType);
        extras.putString(TOWARDS_KEY, towards);
        extras.putString(STOP_POINT_INDICATOR_KEY, stopPointIndicator);
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isErrorReportingAvailable = true;
        setContentView(R.layout.activity_stop_point);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_shadow));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        stopPoint.setStopId(extras.getString(STOP_POINT_ID_KEY));
        stopPoint.setStopPointName(extras.getString(STOP_POINT_NAME_KEY));
        stopPoint.setStopPointType(extras.getString(STOP_POINT_TYPE_KEY));
        stopPoint.setTowards(extras.getString(TOWARDS_KEY));
        stopPoint.setStopPointIndicator(extras.getString(STOP_POINT_INDICATOR_KEY));

        setTitle(stopPoint.getStopPointName());
        ((TextView) findViewById(R.id.stop_point_name)).setText(stopPoint.getStopPointName());
        ((TextView) findViewById(R.id.stop_point_towards)).setText(getString(R.string.towards_format, stopPoint.getTowards()));
        ((TextView) findViewById(R.id.stop_point_indicator)).setText(getString(R.string.indicator_format, stopPoint.getStopPointIndicator()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isBookmarked = BookmarksManager.getManager().isBookmarked(stopPoint.getStopId());
        menu.add(Menu.NONE, R.id.menu_bookmark, Menu.NONE, isBookmarked ? R.string.bookmark_remove : R.string.bookmark_add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bookmark) {
            BookmarksManager manager = BookmarksManager.getManager();
            if (manager.isBookmarked(stopPoint.getStopId())) {
                manager.removeStopPoint(stopPoint.getStopId());
            } else {
                manager.addStopPoint(stopPoint);
            }
            invalidateOptionsMenu();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReportError() {
        sendErrorReport(getString(R.string.stop_point_report, stopPoint.getStopPointName(), stopPoint.getStopId(),
                stopPoint.getTowards(), stopPoint.getStopPointIndicator()));
    }
}
