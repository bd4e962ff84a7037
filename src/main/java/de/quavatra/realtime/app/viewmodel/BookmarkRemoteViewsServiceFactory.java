/*
 * Supplies the rows of a home-screen collection widget. The constructor and onDataSetChanged each
 * copy the shared BookmarkWidgetDataProvider.widgetRows list into dataSet. For each position,
 * getViewAt picks the header, body or footer setup by row type, then sets the shared primary text
 * and a click fill-in intent that carries the stop data from the row's tag. Because dataSet is a
 * copy, later changes to the shared list appear only after the next onDataSetChanged.
 */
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

public class BookmarkRemoteViewsServiceFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Snapshot of the rows. It is only ever replaced as a whole, never edited, so getCount and
     * getViewAt see the same list between refreshes.
     */
    private ArrayList<WidgetRow> dataSet;
    private final Context context;

    public BookmarkRemoteViewsServiceFactory(Context context, Intent intent) {
        this.context = context;
        dataSet = new ArrayList<WidgetRow>(BookmarkWidgetDataProvider.widgetRows);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // The widget host calls this when its data is marked changed, and this is the only place
        // where a fresh copy of the shared rows is taken.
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
        // Body and footer rows use this layout. A position past the end of the snapshot returns it
        // unchanged, with no text and no click intent.
        RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.list_item_widget);
        if(position < dataSet.size()){
            WidgetRow row = dataSet.get(position);
            if (row.getType() == WidgetRow.RowType.HEADER) {
                // Header rows switch to the header layout before setup, so that the header-only
                // views MessageIcon and Filter exist in the views being built.
                result = new RemoteViews(context.getPackageName(), R.layout.list_item_widget_header);
                result = setupHeaderRow(result, row);
            }
            else if (row.getType() == WidgetRow.RowType.BODY) {
                result = setupBodyRow(result, row);
            }
            else {
                // Any type other than HEADER or BODY is set up as a footer.
                result = setupFooterRow(result);
            }


            // Runs after the type-specific setup for every kind of row, so all rows get the same
            // 16 text size.
            result.setTextViewText(R.id.primaryTextView, row.getPrimaryInfo());
            result.setFloat(R.id.primaryTextView, "setTextSize", 16f);

            Bundle extras = new Bundle();
            // The tag is cast to UraStopInformationResponse. A row without a tag still gets a
            // fill-in intent, but with empty extras.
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

            // On a collection item, the fill-in intent takes effect only when merged into the
            // pending intent template set on the collection view.
            result.setOnClickFillInIntent(R.id.widgetRow, fillInIntent);
        }

        return result;
    }

    private RemoteViews setupHeaderRow(RemoteViews result, WidgetRow row){
        int primaryColor = context.getResources().getColor(R.color.primary_dark_branding_color);

        if(row.getSecondaryInfo() != null){
            // INVISIBLE still keeps the icon's space, while the filter below uses GONE and frees
            // its space.
            result.setViewVisibility(R.id.MessageIcon, View.VISIBLE);
        }
        else{
            result.setViewVisibility(R.id.MessageIcon,View.INVISIBLE);
        }

        if(row.getIsFiltered()){
            result.setViewVisibility(R.id.Filter, View.VISIBLE);
        }
        else{
            result.setViewVisibility(R.id.Filter,View.GONE);
        }

        result.setTextColor(R.id.primaryTextView, primaryColor);

        return result;
    }

    private RemoteViews setupBodyRow(RemoteViews result, WidgetRow row){
        int primaryColor = context.getResources().getColor(R.color.primary_branding_color);

        result.setTextColor(R.id.iconTextView, ColorHelper.getOrnamentColorForBackgroundColor(context, primaryColor));
        result.setInt(R.id.iconTextView, "setBackgroundColor", primaryColor);
        result.setViewVisibility(R.id.iconTextView,View.VISIBLE);

        result.setTextColor(R.id.primaryTextView, Color.BLACK);

        result.setViewVisibility(R.id.secondaryTextView,View.VISIBLE);
        result.setTextViewText(R.id.secondaryTextView, row.getSecondaryInfo());
        result.setTextViewText(R.id.iconTextView, row.getIconText());

        // TextView.setHeight takes pixels, so the row height does not scale with screen density.
        result.setInt(R.id.primaryTextView, "setHeight", 28);

        if(row.isInfoIconVisible()){
            result.setViewVisibility(R.id.InfoIcon, View.VISIBLE);
        }
        else{
            // With the distinction enabled, INVISIBLE keeps the icon's space so that rows without
            // the icon line up with rows that show it. Otherwise GONE removes the space.
            if (Configuration.getConfiguration().getAppearance().isDistinctionOfScheduledAndEstimatedDeparturesEnabled()) {
                result.setViewVisibility(R.id.InfoIcon, View.INVISIBLE);
            }
            else {
                result.setViewVisibility(R.id.InfoIcon, View.GONE);
            }
        }

        return result;
    }

    private RemoteViews setupFooterRow(RemoteViews result){
        result.setViewVisibility(R.id.secondaryTextView,View.GONE);

        result.setViewVisibility(R.id.iconTextView,View.GONE);

        result.setTextColor(R.id.primaryTextView, Color.DKGRAY);

        result.setInt(R.id.primaryTextView, "setHeight", 28);

        return result;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts are used: list_item_widget for body and footer rows, and
        // list_item_widget_header for header rows.
        return 2;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        // Positions are no stable ids: another copy may hold another row at the same position.
        return false;
    }
}
