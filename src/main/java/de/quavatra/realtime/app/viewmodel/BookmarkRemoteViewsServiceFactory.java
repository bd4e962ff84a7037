package de.quavatra.realtime.app.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import de.quavatra.realtime.app.R;
import de.quavatra.realtime.app.drawable.ColorHelper;
import de.quavatra.realtime.app.model.WidgetRow;
import de.quavatra.realtime.app.ura.response.UraStopInformationResponse;
import de.quavatra.realtime.app.util.BookmarkWidgetDataProvider;
import de.quavatra.realtime.app.util.configuration.Configuration;

import java.util.ArrayList;

/**
 * Builds the rows of the bookmark widget list from a copy of
 * BookmarkWidgetDataProvider.widgetRows.
 */
public class BookmarkRemoteViewsServiceFactory implements RemoteViewsService.RemoteViewsFactory {

    private ArrayList<WidgetRow> dataSet;
    private final Context context;

    public BookmarkRemoteViewsServiceFactory(Context context, Intent intent) {
        this.context = context;
        // A copy, so later changes to the shared list only show once onDataSetChanged takes a new
        // one.
        dataSet = new ArrayList<WidgetRow>(BookmarkWidgetDataProvider.widgetRows);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        dataSet = new ArrayList<WidgetRow>(BookmarkWidgetDataProvider.widgetRows);

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Positions outside the copy get this unfilled body layout with no click intent.
        RemoteViews mResult = new RemoteViews(context.getPackageName(), R.layout.list_item_widget);
        if(position < dataSet.size()){
            WidgetRow row = dataSet.get(position);
            // Headers use their own layout; body and footer rows share list_item_widget, which is
            // why getViewTypeCount returns 2.
            if (row.getType() == WidgetRow.RowType.HEADER) {
                mResult = new RemoteViews(context.getPackageName(), R.layout.list_item_widget_header);
                mResult = setupHeaderRow(mResult, row);
            }
            else if (row.getType() == WidgetRow.RowType.BODY) {
                mResult = setupBodyRow(mResult, row);
            }
            else {
                mResult = setupFooterRow(mResult);
            }


            // Set after the per-type setup, so every row type gets the primary text at size 16.
            mResult.setTextViewText(R.id.primaryTextView, row.getPrimaryInfo());
            mResult.setFloat(R.id.primaryTextView, "setTextSize", 16f);

            Bundle extras = new Bundle();
            // A non-null tag must be a UraStopInformationResponse or the cast throws; rows without
            // a tag click with empty extras.
            if(row.getTag() != null){
                UraStopInformationResponse uraStopInformationResponse = (UraStopInformationResponse) row.getTag();
                extras.putString("stoppointId", uraStopInformationResponse.getStopId());
                extras.putString("stoppointName", uraStopInformationResponse.getStopPointName());
                extras.putString("stoppointType", uraStopInformationResponse.getStopPointType());
                extras.putString("stoppointIndicator", uraStopInformationResponse.getStopPointIndicator());
                extras.putString("towards", uraStopInformationResponse.getTowards());
            }

            Intent fillInIntent = new Intent();
            fillInIntent.putExtras(extras);

            // On click these extras are merged into the collection's pending intent template.
            mResult.setOnClickFillInIntent(R.id.widgetRow, fillInIntent);
        }

        return mResult;
    }

    private RemoteViews setupHeaderRow(RemoteViews mResult, WidgetRow row){
        int primaryColor = context.getResources().getColor(R.color.primary_dark_branding_color);

        if(row.getSecondaryInfo() != null){
            mResult.setViewVisibility(R.id.MessageIcon, View.VISIBLE);
        }
        else{
            // INVISIBLE keeps the icon's space in the layout, while the filter icon below
            // collapses with GONE.
            mResult.setViewVisibility(R.id.MessageIcon,View.INVISIBLE);
        }

        if(row.getIsFiltered()){
            mResult.setViewVisibility(R.id.Filter, View.VISIBLE);
        }
        else{
            mResult.setViewVisibility(R.id.Filter,View.GONE);
        }

        mResult.setTextColor(R.id.primaryTextView, primaryColor);

        return mResult;
    }

    private RemoteViews setupBodyRow(RemoteViews mResult, WidgetRow row){
        int primaryColor = context.getResources().getColor(R.color.primary_branding_color);

        mResult.setTextColor(R.id.iconTextView, ColorHelper.getOrnamentColorForBackgroundColor(context, primaryColor));
        mResult.setInt(R.id.iconTextView, "setBackgroundColor", primaryColor);
        mResult.setViewVisibility(R.id.iconTextView,View.VISIBLE);

        mResult.setTextColor(R.id.primaryTextView, Color.BLACK);

        mResult.setViewVisibility(R.id.secondaryTextView,View.VISIBLE);
        mResult.setTextViewText(R.id.secondaryTextView, row.getSecondaryInfo());
        mResult.setTextViewText(R.id.iconTextView, row.getIconText());

        // TextView.setHeight takes pixels, so this is 28 px regardless of screen density.
        mResult.setInt(R.id.primaryTextView, "setHeight", 28);

        if(row.isInfoIconVisible()){
            mResult.setViewVisibility(R.id.InfoIcon, View.VISIBLE);
        }
        else{
            // With the distinction enabled the hidden icon keeps its space in every body row;
            // otherwise it takes none.
            if (Configuration.getConfiguration().getAppearance().isDistinctionOfScheduledAndEstimatedDeparturesEnabled()) {
                mResult.setViewVisibility(R.id.InfoIcon, View.INVISIBLE);
            }
            else {
                mResult.setViewVisibility(R.id.InfoIcon, View.GONE);
            }
        }

        return mResult;
    }

    private RemoteViews setupFooterRow(RemoteViews mResult){
        mResult.setViewVisibility(R.id.secondaryTextView,View.GONE);

        mResult.setViewVisibility(R.id.iconTextView,View.GONE);

        mResult.setTextColor(R.id.primaryTextView, Color.DKGRAY);

        mResult.setInt(R.id.primaryTextView, "setHeight", 28);

        return mResult;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position in the current copy.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        // Positions are no stable ids: another copy may hold another row at the same position.
        return false;
    }
}
