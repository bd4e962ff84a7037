package de.quavatra.realtime.app.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import de.quavatra.realtime.app.R;

/**
 * Base of the app's screens: while {@link #isErrorReportingAvailable} is set, the menu shows a
 * "Report error" item that calls {@link #onReportError()}.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected boolean isErrorReportingAvailable;

    /**
     * Reports an error of this screen, usually through {@link #sendErrorReport(String)}.
     */
    public abstract void onReportError();

    /**
     * Lets the user send the report text with an app of their choice.
     */
    public void sendErrorReport(String text) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_error_subject, getString(R.string.app_name)))
                .putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(send, getString(R.string.report_error)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isErrorReportingAvailable) {
            menu.add(Menu.NONE, R.id.menu_report_error, Menu.CATEGORY_SECONDARY, R.string.report_error);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_report_error) {
            onReportError();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
