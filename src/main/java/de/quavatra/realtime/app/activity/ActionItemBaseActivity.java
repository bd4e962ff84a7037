package de.quavatra.realtime.app.activity;

import android.view.MenuItem;

/**
 * A screen whose up action returns to the screen it was opened from.
 */
public abstract class ActionItemBaseActivity extends BaseActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
