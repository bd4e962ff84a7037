package de.quavatra.realtime.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import de.quavatra.realtime.app.delegate.StaticDataBaseUpdaterNotificationPresenter;
import de.quavatra.realtime.app.model.bookmarks.BookmarksManager;
import de.quavatra.realtime.app.service.StaticMapDataBaseUpdaterFacade;

/**
 * The app's start: hands the bookmarks their Context, and lets the notifications show how the
 * static data updates go.
 */
public class RealtimeApplication extends Application {

    /** The channel StaticDataBaseUpdaterNotificationPresenter posts on. */
    public static final String UPDATE_NOTIFICATION_CHANNEL_ID = "1";

    @Override
    public void onCreate() {
        super.onCreate();
        BookmarksManager.init(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(UPDATE_NOTIFICATION_CHANNEL_ID, getString(R.string.update), NotificationManager.IMPORTANCE_LOW));
        }
        StaticMapDataBaseUpdaterFacade.getInstance(this).addListener(new StaticDataBaseUpdaterNotificationPresenter(this));
    }
}
