/*
 * Refreshes the bookmark home-screen widget as a scheduled job. onStartJob stores the context, job
 * parameters and widget ids in fields, then checks for bookmarked and selected stops; if either
 * list is empty it shows a message and ends the job at once. Otherwise it shows the widget layout,
 * registers itself as listener and starts an asynchronous fetch, returning true so the job stays
 * open. One of the three listener callbacks later updates the widget from those stored fields and
 * calls jobFinished, so the callbacks depend on onStartJob having run first.
 */
package de.quavatra.realtime.app.service;

import android.content.Context;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.model.WidgetRow;
import de.quavatra.realtime.app.model.bookmarks.BookmarksManager;
import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;
import de.quavatra.realtime.app.util.BookmarkWidgetDataProvider;
import de.quavatra.realtime.app.util.Log;
import de.quavatra.realtime.app.util.WidgetHelper;

import java.util.ArrayList;
import java.util.List;

public class BookmarkWidgetUpdateService extends JobService implements BookmarkWidgetDataProvider.BookmarkWidgetDataProviderListener {

    private static final String TAG = BookmarkWidgetUpdateService.class.getName();

    private Context context = null;
    /**
     * Replaced in onStartJob; the callbacks update whatever ids that call stored.
     */
    private int[] appWidgetIds = {0};
    private JobParameters jobParameters = null;

    @Override
    public void onDataReady(ArrayList<WidgetRow> widgetRows) {
        if (Log.D) {
            Log.d(TAG, "onDataReady()");
        }
        // Only onStartJob sets context; if it is unset the view update is skipped, but the job is
        // still reported finished.
        if(context != null) {
            WidgetHelper.updateBookmarkDataReadyView(context, appWidgetIds);
        }
        // Passing false reports the job done without asking the dispatcher to reschedule it.
        jobFinished(jobParameters, false);
    }

    @Override
    public void onFailWithNoResponse() {
        if (Log.D) {
            Log.d(TAG, "onFailWithNoResponse()");
        }
        // Replaces the widget content with a text message; the job then ends without reschedule,
        // as in onDataReady.
        String message = context.getResources().getString(R.string.no_ura_data_available_message);
        WidgetHelper.updateBookmarkWidgetMessage(context, appWidgetIds, message);
        jobFinished(jobParameters, false);
    }

    @Override
    public void onFailWithNoInternetConnection() {
        if (Log.D) {
            Log.d(TAG, "onFailWithNoInternetConnection()");
        }
        String message = context.getResources().getString(R.string.no_network_available_message);
        WidgetHelper.updateBookmarkWidgetMessage(context, appWidgetIds, message);
        jobFinished(jobParameters, false);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        context = this.getApplicationContext();
        this.jobParameters = jobParameters;
        appWidgetIds = WidgetHelper.getAppWidgetIds(context);

        // With no widget instance placed there is nothing to update, so the method falls through
        // and returns false, ending the job at once.
        if (appWidgetIds != null && appWidgetIds.length != 0) {
	
            BookmarkWidgetDataProvider bookmarkWidgetDataProvider = new BookmarkWidgetDataProvider(context);

            List<UraStopInformationResponse> bookmarkedStopPoints = BookmarksManager.getManager().getStopPoints();
            List<UraStopInformationResponse> selectedStopPoints = bookmarkWidgetDataProvider.getSelectedStopPoints();

            // Bookmarks are checked before the selection, so when both lists are empty the
            // no-bookmarks message is the one shown.
            if (bookmarkedStopPoints.size() == 0) {
                // Empties the static row list shared through BookmarkWidgetDataProvider before the
                // message replaces the rows.
                BookmarkWidgetDataProvider.widgetRows.clear();
                String message = context.getResources().getString(R.string.no_bookmarks_footer);
                WidgetHelper.updateBookmarkWidgetMessage(context, appWidgetIds, message);
                // Returning false tells the dispatcher the work is already complete, so no
                // callback or jobFinished follows.
                return false;
            }

            if (selectedStopPoints.size() == 0) {
                BookmarkWidgetDataProvider.widgetRows.clear();
                String message = context.getResources().getString(R.string.no_selected_stop_widget_message);
                WidgetHelper.updateBookmarkWidgetMessage(context, appWidgetIds, message);
                return false;
            }

            // Shows the widget layout before the fetch starts; the fetched rows arrive later
            // through onDataReady.
            WidgetHelper.updateBookmarkWidget(context, appWidgetIds);

            bookmarkWidgetDataProvider.setListener(this);
            bookmarkWidgetDataProvider.startFetchingDataForStops(selectedStopPoints);
            // The fetch is still running; the listener callbacks call jobFinished.
            return true;
	    }
	    return false;
    }


    /**
     * Returning false asks the dispatcher not to retry the job when it is stopped early.
     */
    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
