/*
 * Hosts an UpdateFragment under a toolbar titled with the update string, marks error reporting as
 * available, and forwards error reports to that fragment. onCreate first looks for a fragment the
 * fragment manager restored under UPDATE_FRAGMENT_TAG and creates and commits a new one only when
 * none is found, so recreation does not stack a second copy.
 */
package de.quavatra.realtime.app.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.fragment.UpdateFragment;
import de.quavatra.realtime.app.util.Log;

public class UpdateActivity extends BaseActivity {

    private static final String TAG = UpdateActivity.class.getName();

    private static final String UPDATE_FRAGMENT_TAG = TAG + ".UPDATE_FRAGMENT_TAG";

    private UpdateFragment fragment = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        if (Log.D) {
            Log.d(TAG, "onCreate()");
        }
        super.onCreate(savedInstanceState);

        // Error reporting is available in this activity
        isErrorReportingAvailable = true;

        // Set content view
        setContentView(R.layout.activity_update);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_shadow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        setTitle(R.string.update);

        FragmentManager fm = getSupportFragmentManager();
        if (fragment == null) {
            // A fragment restored after recreation is found here by its tag.
            fragment = (UpdateFragment) fm.findFragmentByTag(UPDATE_FRAGMENT_TAG);
        }

        if (fragment == null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragment = new UpdateFragment();
            // The activity's intent extras, possibly null, become the fragment's arguments
            // unchanged.
            fragment.setArguments(getIntent().getExtras());
            fragmentTransaction.replace(R.id.fragment_update, fragment, UPDATE_FRAGMENT_TAG);
            fragmentTransaction.commit();
        }

    }

    @Override
    public void onReportError() {
        if (Log.D) {
            Log.d(TAG, "onReportError()");
        }
        // Once onCreate has run, the field holds either the found fragment or the one just
        // created, so it is not null here.
        fragment.onReportError();
    }

}
