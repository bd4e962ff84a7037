package de.quavatra.realtime.app;

import android.app.Application;

import de.quavatra.realtime.app.model.bookmarks.BookmarksManager;

/**
 * The app's start: hands the bookmarks their Context.
 */
public class RealtimeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BookmarksManager.init(this);
    }
}
