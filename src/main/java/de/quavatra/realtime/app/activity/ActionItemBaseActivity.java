package de.quavatra.realtime.app.activity;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * A screen whose up action returns to the screen it was opened from, and whose menu offers to
 * report an error.
 */
public abstract class ActionItemBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isErrorReportingAvailable = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
