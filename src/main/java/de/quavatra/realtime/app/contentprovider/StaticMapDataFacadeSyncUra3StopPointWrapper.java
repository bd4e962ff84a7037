package de.quavatra.realtime.app.contentprovider;

import android.content.Context;
import android.database.Cursor;

import de.quavatra.realtime.app.ura.response.data.StopPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads stop points from {@link StaticMapDataContentProvider} synchronously, as URA3 StopPoints.
 */
public class StaticMapDataFacadeSyncUra3StopPointWrapper {

    private final Context context;

    public StaticMapDataFacadeSyncUra3StopPointWrapper(Context context) {
        this.context = context;
    }

    /**
     * @param text           the text to find in the stop point names, ignoring case
     * @param isPartialMatch true to find names that contain the text, false for names equal to it
     * @return the stop points in the provider's order, never null
     */
    public List<StopPoint> queryString(String text, boolean isPartialMatch) {
        List<StopPoint> stopPoints = new ArrayList<>();
        String argument = isPartialMatch ? "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%" : text;
        String selection = StaticMapData.NAME_COLUMN_NAME + (isPartialMatch ? " LIKE ? ESCAPE '\\'" : " = ? COLLATE NOCASE")
                + " AND " + StaticMapData.IS_OBSOLETE_COLUMN_NAME + " = 0";
        try (Cursor cursor = context.getContentResolver().query(StaticMapData.STOP_POINTS_CONTENT_URI,
                StaticMapData.URA_DATA_PROJECTION, selection, new String[]{argument}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                StopPoint stopPoint = new StopPoint();
                stopPoint.setStopPointName(cursor.getString(0));
                stopPoint.setStopPointId(cursor.getString(1));
                stopPoint.setTowards(cursor.getString(5));
                stopPoint.setStopPointIndicator(cursor.getString(6));
                stopPoint.setLatitude(cursor.getDouble(8));
                stopPoint.setLongitude(cursor.getDouble(9));
                stopPoints.add(stopPoint);
            }
        }
        return stopPoints;
    }
}
