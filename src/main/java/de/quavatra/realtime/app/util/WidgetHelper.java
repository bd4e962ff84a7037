package de.quavatra.realtime.app.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.contentprovider.BookmarkWidgetProvider;
import de.quavatra.realtime.app.model.WidgetRow;
import de.quavatra.realtime.app.service.BookmarkWidgetUpdateService;
import de.quavatra.realtime.app.service.WidgetService;
import de.quavatra.realtime.app.ura.response.UraPredictionResponse;
import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Drives the bookmark widgets: starts their update, shows the list, a loading state or a message
 * on every widget, keeps the stops they show, and builds their rows.
 */
public final class WidgetHelper {

    public static final String REFRESH_IMMEDIATELY_ACTION = "de.quavatra.realtime.app.widget.REFRESH_IMMEDIATELY";
    public static final String LAUNCH_SETTINGS_ACTION = "de.quavatra.realtime.app.widget.LAUNCH_SETTINGS";

    private WidgetHelper() {
    }

    /**
     * Fetches the widgets' departures now.
     */
    public static void immediateRefresh(Context context) {
        context.startService(new Intent(context, BookmarkWidgetUpdateService.class));
    }

    public static int[] getAppWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BookmarkWidgetProvider.class));
    }

    /**
     * Shows the loading state.
     */
    public static void updateBookmarkWidget(Context context, int[] appWidgetIds) {
        show(context, appWidgetIds, R.id.widget_progress, null);
    }

    /**
     * Shows the list with the fetched rows.
     */
    public static void updateBookmarkDataReadyView(Context context, int[] appWidgetIds) {
        show(context, appWidgetIds, R.id.listView, null);
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listView);
    }

    public static void updateBookmarkWidgetMessage(Context context, int[] appWidgetIds, String message) {
        show(context, appWidgetIds, R.id.widget_message, message);
    }

    /**
     * Shows one of the list, the progress and the message on every widget. Each update is whole:
     * the list gets its rows from WidgetService and its click template, and the buttons send their
     * actions to the widget provider.
     */
    private static void show(Context context, int[] appWidgetIds, int visibleViewId, String message) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_bookmark);
            Intent serviceIntent = new Intent(context, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.listView, serviceIntent);
            views.setPendingIntentTemplate(R.id.listView, providerIntent(context, BookmarkWidgetProvider.STOP_POINT_INFO, 0));
            for (int viewId : new int[]{R.id.listView, R.id.widget_progress, R.id.widget_message}) {
                views.setViewVisibility(viewId, viewId == visibleViewId ? View.VISIBLE : View.GONE);
            }
            if (message != null) {
                views.setTextViewText(R.id.widget_message, message);
            }
            views.setOnClickPendingIntent(R.id.widget_refresh, providerIntent(context, REFRESH_IMMEDIATELY_ACTION, 1));
            views.setOnClickPendingIntent(R.id.widget_settings, providerIntent(context, LAUNCH_SETTINGS_ACTION, 2));
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
        }
    }

    private static PendingIntent providerIntent(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, BookmarkWidgetProvider.class).setAction(action);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Lets the widgets show exactly these stops.
     */
    public static void editWidgetVisibleStops(Context context, List<UraStopInformationResponse> stopPoints) {
        Set<String> stopIds = new HashSet<>();
        for (UraStopInformationResponse stopPoint : stopPoints) {
            stopIds.add(stopPoint.getStopId());
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet(context.getString(R.string.pref_widget_visible_stops_key), stopIds).apply();
    }

    public static WidgetRow createStopRow(UraStopInformationResponse stopInfo) {
        WidgetRow row = new WidgetRow(WidgetRow.RowType.HEADER);
        row.setTag(stopInfo);
        row.setPrimaryInfo(stopInfo.getStopPointName());
        return row;
    }

    /**
     * A departure: its destination, its time as the settings want it, and its line as icon text.
     * A departure with a vehicle has an estimated time; one without shows its scheduled time.
     */
    public static WidgetRow createPredictionRow(Context context, UraPredictionResponse prediction) {
        WidgetRow row = new WidgetRow(WidgetRow.RowType.BODY);
        row.setTag(prediction);
        row.setPrimaryInfo(prediction.getDestinationText());
        boolean isRealtime = PredictionTimeIconUtils.isRealtimeIconVisible(prediction);
        row.setSecondaryInfo(AppTimeUtils.getFormattedTimeText(context, prediction.getEstimatedTime(),
                isRealtime ? prediction.getEstimatedTime() : 0, prediction.getEstimatedTime()));
        row.setIconText(prediction.getLineName());
        row.setInfoIconVisible(isRealtime);
        return row;
    }

    public static WidgetRow createFooterRow(String text) {
        WidgetRow row = new WidgetRow(WidgetRow.RowType.FOOTER);
        row.setPrimaryInfo(text);
        return row;
    }
}
