/*
 * Answers each factory request for the bookmark widget's list with a new factory built from the
 * application context and the request's intent.
 */
package de.quavatra.realtime.app.service;

import android.content.Intent;
import android.widget.RemoteViewsService;

import de.quavatra.realtime.app.viewmodel.BookmarkRemoteViewsServiceFactory;

/**
 * Hands the bookmark widget's list its rows.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new BookmarkRemoteViewsServiceFactory(getApplicationContext(), intent);
    }
}
