/*
 * Turns state changes reported by the static map database updater into one status-bar
 * notification. Each listed state maps to an icon and a text. While the update runs, the
 * notification is ongoing, shows indeterminate progress and opens UpdateActivity on tap. Finished
 * and failed states make it dismissable and self-cancelling. Every call reuses one notification
 * id, so each state replaces the previous one instead of adding another.
 */
package de.quavatra.realtime.app.delegate;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.RealtimeApplication;
import de.quavatra.realtime.app.activity.UpdateActivity;
import de.quavatra.realtime.app.service.StaticMapDataBaseUpdater;
import de.quavatra.realtime.app.service.StaticMapDataBaseUpdaterFacade;
import de.quavatra.realtime.app.util.Log;

public class StaticDataBaseUpdaterNotificationPresenter implements
		StaticMapDataBaseUpdaterFacade.StaticMapDataBaseUpdaterListener {

	private static final String TAG =
			StaticDataBaseUpdaterNotificationPresenter.class.getCanonicalName();

	private final Context context;

	/**
	 * Resolved once in the constructor and reused for every state change.
	 */
	private final NotificationManager notificationManager;


	public StaticDataBaseUpdaterNotificationPresenter(Context context) {
		if (Log.D) {
			Log.d(TAG, "new StaticDataBaseUpdaterNotificationPresenter()");
		}

		this.context = context;

		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}


	@Override
	public void onServiceStateChanged(StaticMapDataBaseUpdater.UpdaterState updaterState) {
		if (Log.V) {
			Log.v(TAG, "onServiceStateChanged()");
		}

		// A state with no case here leaves the current notification unchanged.
		switch (updaterState) {
			case INITIALIZING:
				showNotification(R.drawable.ic_stat_notify_download, R.string.initializing_update,
						true);
				break;
			case CHECKING_UPDATES:
				showNotification(R.drawable.ic_stat_notify_download,
						R.string.checking_for_updates, true);
				break;
			case DOWNLOADING_UPDATES:
				showNotification(R.drawable.ic_stat_notify_download,
						R.string.downloading_update_notify, true);
				break;
			case PROCESSING_UPDATES:
				showNotification(R.drawable.ic_stat_notify_update, R.string.processing_update_notify,
						true);
				break;
			case FINISHING:
				showNotification(R.drawable.ic_stat_notify_update, R.string.update_finishing, true);
				break;
			case FINISHED:
				// Final states pass ongoing=false, so the user can swipe the notification away.
				showNotification(R.drawable.ic_stat_notify_done, R.string.update_complete, false);
				break;
			case FAILED:
				showNotification(R.drawable.ic_stat_notify_warning, R.string.update_failed_notify,
						false);
				break;
		}
	}


	private void showNotification(int iconId, int contentResId, boolean ongoing) {
		if (Log.V) {
			Log.v(TAG, "showNotification()");
		}

		// The title is the update title formatted with the app name. Public visibility lets the
		// content appear on the lock screen, and the update channel id must be registered on
		// Android 8 and later or the notification is not shown.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, RealtimeApplication.UPDATE_NOTIFICATION_CHANNEL_ID)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setSmallIcon(iconId)
				.setContentTitle(
						context.getString(R.string.update_data_notify_title,
								context.getString(R.string.app_name))).setOngoing(ongoing)
				.setContentText(context.getString(contentResId)).setPriority(NotificationCompat.PRIORITY_LOW);

		if (ongoing) {
			// indeterminate progress while the update is running
			notificationBuilder.setProgress(1, 1, true);
			addUpdateActivityIntentToNotificationBuilder(notificationBuilder);
		} else {
			// Final states get a content intent built from an empty Intent instead of
			// UpdateActivity, and auto-cancel removes the notification when it is tapped.
			addEmptyIntentToNotificationBuilder(notificationBuilder);
			notificationBuilder.setAutoCancel(true);
		}

		// A fixed resource id, so each call updates the same notification in place.
		notificationManager.notify(R.id.static_data_base_update_notification,
				notificationBuilder.build());
	}


	private void addUpdateActivityIntentToNotificationBuilder(NotificationCompat.Builder notificationBuilder) {
		if (Log.V) {
			Log.v(TAG, "addUpdateActivityIntentToNotificationBuilder()");
		}

		Intent updateActivityIntent = new Intent(context, UpdateActivity.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// The back stack is the manifest parent chain of UpdateActivity (HomeActivity) with
		// UpdateActivity on top. Back from the opened screen then returns into the app.
		stackBuilder.addParentStack(UpdateActivity.class);
		stackBuilder.addNextIntent(updateActivityIntent);

		// Request code 0 with FLAG_UPDATE_CURRENT makes every ongoing state reuse one
		// PendingIntent and refresh its contents rather than create a new one.
		notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA));
	}


	private void addEmptyIntentToNotificationBuilder(NotificationCompat.Builder notificationBuilder) {
		if (Log.V) {
			Log.v(TAG, "addEmptyIntentToNotificationBuilder()");
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		notificationBuilder.setContentIntent(pendingIntent);
	}

}
