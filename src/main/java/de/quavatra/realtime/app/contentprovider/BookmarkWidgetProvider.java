/*
 * Drives the home-screen bookmark widget: it fills each widget's list from WidgetService, records
 * in the default shared preferences whether a widget is placed, and handles the widget's own
 * broadcast actions. onEnabled seeds the widget's visible stops from the bookmarked stop points
 * and marks the widget active, and onDisabled clears that flag. onUpdate binds each widget id to
 * the list service and to a click template that comes back to this provider. onReceive then
 * refreshes, opens the settings or opens the stop-point screen, depending on the action.
 */
package de.quavatra.realtime.app.contentprovider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.activity.SettingsActivity;
import de.quavatra.realtime.app.activity.StopPointActivity;
import de.quavatra.realtime.app.model.bookmarks.BookmarksManager;
import de.quavatra.realtime.app.service.WidgetService;
import de.quavatra.realtime.app.util.Log;
import de.quavatra.realtime.app.util.WidgetHelper;

public class BookmarkWidgetProvider extends AppWidgetProvider {

    public static final String STOPPOINT_ID = "stoppointId";
    public static final String STOPPOINT_NAME = "stoppointName";
    public static final String STOPPOINT_TYPE = "stoppointType";
    public static final String TOWARDS = "towards";
    public static final String STOPPOINT_INDICATOR = "stoppointIndicator";
    /**
     * Preference key that holds true while at least one widget exists; it is written by
     * setWidgetActive.
     */
    public static final String IS_BOOKMARK_WIDGET_ACTIVE = "is_widget_active";
    public static String STOP_POINT_INFO = "show_info";
    private static final String TAG = BookmarkWidgetProvider.class.getName();

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (Log.D) {
            Log.d(TAG, "onEnabled()");
        }

        WidgetHelper.editWidgetVisibleStops(context, BookmarksManager.getManager().getStopPoints());
        setWidgetActive(context, true);
        WidgetHelper.immediateRefresh(context);
    }

    private void setWidgetActive(Context context, boolean state){
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(IS_BOOKMARK_WIDGET_ACTIVE, state);
        // apply writes asynchronously, so the new value is visible in memory at once but may reach
        // disk later.
        edit.apply();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (Log.D) {
            Log.d(TAG, "onUpdate()");
        }

        for (int appWidgetId : appWidgetIds) {
            final Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Intents that differ only in their extras count as equal. Setting the intent's own
            // URI, which includes the widget id, as its data gives each widget its own list
            // adapter.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

            final RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_bookmark);
            widgetView.setRemoteAdapter(appWidgetId, R.id.listView, serviceIntent);

            final Intent infoIntent = new Intent(context, BookmarkWidgetProvider.class);
            infoIntent.setAction(STOP_POINT_INFO);
            infoIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            final PendingIntent infoPendingIntent = PendingIntent.getBroadcast(context, 0, infoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // List rows merge their fill-in intents into this template, so the stop-point extras
            // read for STOP_POINT_INFO in onReceive arrive that way; the template itself carries
            // only the widget id.
            widgetView.setPendingIntentTemplate(R.id.listView, infoPendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, widgetView);
        }
        WidgetHelper.immediateRefresh(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget broadcasts first and routes them to onUpdate,
        // onEnabled, onDisabled and the other callbacks.
        super.onReceive(context, intent);
        if (Log.D) {
            Log.d(TAG, "onReceive()");
        }

        // A null action would throw on the comparisons below, so such broadcasts are ignored.
        if(null == intent.getAction()){
            return;
        }
        if (intent.getAction().equals(WidgetHelper.REFRESH_IMMEDIATELY_ACTION)) {
            WidgetHelper.immediateRefresh(context);
        } else if (intent.getAction().equals(WidgetHelper.LAUNCH_SETTINGS_ACTION)) {
            final Intent settingsIntent = new Intent(context, SettingsActivity.class);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(settingsIntent);

        } else if (intent.getAction().equals(STOP_POINT_INFO)) {
            final Bundle intentExtras = new StopPointActivity().newIntentExtras(intent.getStringExtra(STOPPOINT_ID), intent.getStringExtra(STOPPOINT_NAME), intent.getStringExtra(STOPPOINT_TYPE), intent.getStringExtra(TOWARDS), intent.getStringExtra(STOPPOINT_INDICATOR));

            final Intent infoIntent = new Intent(context, StopPointActivity.class);
            // Starting an activity from a receiver needs a new task. CLEAR_TASK also clears any
            // existing task of the stop-point activity, so only the newly opened screen remains.
            infoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            infoIntent.setAction(Intent.ACTION_VIEW);
            context.startActivity(infoIntent.putExtras(intentExtras));

        }
    }

    @Override
    public void onDisabled(Context context) {
        if (Log.D) {
            Log.d(TAG, "onDisabled()");
        }
        setWidgetActive(context, false);
        super.onDisabled(context);
    }

}
