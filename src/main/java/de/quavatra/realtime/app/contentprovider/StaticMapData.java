/*
 * Holds the constants shared by the static map data content provider and its clients: the
 * authority, the column names of the stop point and base version tables, their content URIs and
 * MIME types, the default sort order and the column sets to request. It has no state and no
 * behaviour of its own.
 */
package de.quavatra.realtime.app.contentprovider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class StaticMapData implements BaseColumns {

  public static final String AUTHORITY = "de.quavatra.realtime.app.aseag.StaticMapData";
  public static final String STOP_POINT_TYPE_COLUMN_NAME = "type";
  public static final String CODE1_COLUMN_NAME = "code1";
  public static final String CODE2_COLUMN_NAME = "code2";
  public static final String STATE_COLUMN_NAME = "state";
  public static final String LATITUDE_COLUMN_NAME = "latitude";
  public static final String LONGITUDE_COLUMN_NAME = "longitude";
  public static final String NAME_COLUMN_NAME = "name";
  public static final String TOWARDS_COLUMN_NAME = "towards";
  public static final String INDICATOR_COLUMN_NAME = "indicator";
  public static final String LAST_UPDATE_COLUMN_NAME = "last_update";
  public static final String UPDATE_IN_PROGRESS_COLUMN_NAME = "update_in_progress";
  public static final String IS_OBSOLETE_COLUMN_NAME = "is_obsolete";
  public static final String ID_COLUMN_NAME = "id";
  /**
   * Android's own row id column, separate from the stop point's id column above.
   */
  public static final String ANDROID_ID_COLUMN_NAME = _ID;
  /**
   * Sorts by stop name and, where names are equal, by the towards text, both in ascending
   * alphabetical order.
   */
  public static final String DEFAULT_SORT_ORDER = NAME_COLUMN_NAME + " ASC, "
      + TOWARDS_COLUMN_NAME + " ASC";
  /**
   * Directory and item MIME types share the table suffix, so a list of stop points and a single
   * stop point differ only in the dir or item prefix.
   */
  public static final String STOP_POINTS_CONTENT_TYPE =
      ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + ".stop_points";
  public static final String STOP_POINT_CONTENT_TYPE =
      ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + ".stop_points";
  public static final String BASE_VERSIONS_CONTENT_TYPE =
      ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + ".base_version";
  public static final String BASE_VERSION_CONTENT_TYPE =
      ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + AUTHORITY + ".base_version";
  public static final String STOP_POINTS_TABLE_NAME = "stop_points";
  private static final String FTS_TABLE_NAME = "stop_points_fts";
  public static final String BASE_VERSION_TABLE_NAME = "base_version";
  public static final Uri STOP_POINTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + STOP_POINTS_TABLE_NAME);
  public static final Uri BASE_VERSIONS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_VERSION_TABLE_NAME);
  /**
   * Columns requested to rebuild a stop point; their order sets the column order of the returned
   * cursor.
   */
  public static final String[] URA_DATA_PROJECTION = {
      StaticMapData.NAME_COLUMN_NAME
      , StaticMapData.ID_COLUMN_NAME
      , StaticMapData.STOP_POINT_TYPE_COLUMN_NAME
      , StaticMapData.CODE1_COLUMN_NAME
      , StaticMapData.CODE2_COLUMN_NAME
      , StaticMapData.TOWARDS_COLUMN_NAME
      , StaticMapData.INDICATOR_COLUMN_NAME
      , StaticMapData.STATE_COLUMN_NAME
      , StaticMapData.LATITUDE_COLUMN_NAME
      , StaticMapData.LONGITUDE_COLUMN_NAME
  };
  /**
   * Columns requested for a base version: its name, its last update and whether an update is in
   * progress.
   */
  public static final String[] BASE_VERSION_PROJECTION = {
      StaticMapData.NAME_COLUMN_NAME
      , StaticMapData.LAST_UPDATE_COLUMN_NAME
      , StaticMapData.UPDATE_IN_PROGRESS_COLUMN_NAME
  };

}
