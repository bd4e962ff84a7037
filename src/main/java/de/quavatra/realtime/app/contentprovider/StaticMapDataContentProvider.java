/*
 * Serves the static map database through a ContentProvider by sorting each URI into one of four
 * codes: stop point list, single stop point, base version list and single base version. Each code
 * is then sent to the stop_points or base_version table. onCreate fills dataBaseHelper and
 * dataBase, and every other method uses those fields afterwards. Queries tag their cursors with a
 * notification URI. Update, delete and insert announce their changes through the ContentResolver.
 * Inserts are accepted only on the stop point list URI, and only after every required column has
 * been checked and the "id" column value is known to be unused.
 */
package de.quavatra.realtime.app.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import de.quavatra.realtime.app.util.Log;

/**
 *
 * This content provider manages the access to the static map database.
 *
 * This ContentProvider is used to map geometric elements like stop points.
 */
public class StaticMapDataContentProvider extends ContentProvider
{
	private static final String TAG = "StaticMapDataContentProvider";

	/**
	 * Identifiers for all those different statements that we will want to
	 * execute. The identifiers are used by the UriMatcher to easily decide what
	 * has to be done.
	 */
	private static final int STOP_POINTS = 1;
	private static final int STOP_POINT = 2;
	private static final int BASE_VERSIONS = 3;
	private static final int BASE_VERSION = 4;

	/**
	 * The UriMatcher informs us about the invocation target of a sqlStatement.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * The "#" wildcard matches only a numeric segment. So "stop_points/12" maps to STOP_POINT,
	 * while "stop_points/abc" gives NO_MATCH, which each caller turns into an
	 * IllegalArgumentException.
	 */
	static
	{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher
				.addURI("de.quavatra.realtime.app.aseag.StaticMapData", "stop_points", STOP_POINTS);
		uriMatcher.addURI("de.quavatra.realtime.app.aseag.StaticMapData", "stop_points/#",
				STOP_POINT);
		uriMatcher
				.addURI("de.quavatra.realtime.app.aseag.StaticMapData", "base_version", BASE_VERSIONS);
		uriMatcher
				.addURI("de.quavatra.realtime.app.aseag.StaticMapData", "base_version/#", BASE_VERSION);
	}

	/**
	 * A SQLiteOpenHelper providing access to the static map database.
	 */
	private StaticMapDataBaseHelper dataBaseHelper = null;

	/**
	 * We will always stick with the same SQLiteDatabase once originally opened.
	 */
	private SQLiteDatabase dataBase = null;

	/**
	 * @return true if it was possible to create the database
	 */
	@Override
	public boolean onCreate()
	{
		// The helper constructor already opens, and if needed copies, the database, so a failed
		// copy throws there and leaves dataBaseHelper null.
		createDatabase();
		// A helper can exist while getWritableDatabase failed, so true here does not guarantee
		// that dataBase is non-null.
		return dataBaseHelper != null;
	}

	private void createDatabase()
	{
		try
		{
			// Any exception is logged and swallowed, so both fields stay at whatever value they
			// had reached.
			dataBaseHelper = new StaticMapDataBaseHelper(getContext());
			dataBase = dataBaseHelper.getWritableDatabase();
		}
		catch (Exception e)
		{
			if (Log.E) Log.e(TAG, "onCreate() - failed to create the StaticMapDataBaseHelper.", e);
		}

	}

	/**
	 * Does nothing but distinguish between {@link ContentProvider#getType(Uri)}
	 * of a list or a single entry.
	 *
	 * @return A MIME {@link String} describing the received URI.
	 */
	@Override
	public String getType(Uri uri)
	{
		// An unknown URI throws instead of returning null.
		switch (uriMatcher.match(uri))
		{
			case STOP_POINT:
				return StaticMapData.STOP_POINT_CONTENT_TYPE;
			case STOP_POINTS:
				return StaticMapData.STOP_POINTS_CONTENT_TYPE;
			case BASE_VERSIONS:
				return StaticMapData.BASE_VERSIONS_CONTENT_TYPE;
			case BASE_VERSION:
				return StaticMapData.BASE_VERSION_CONTENT_TYPE;
			default:
				throw createUnsupportedUriException(uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder)
	{
		// An empty or null sortOrder becomes "name ASC, towards ASC" for the stop point cases. The
		// base_version cases below receive the caller's sortOrder unchanged.
		final String sortOrderSQLInstruction = orderByString(sortOrder);
		final Cursor cursor;
		switch (uriMatcher.match(uri))
		{
			case STOP_POINT:
				cursor = queryStopPoint(uri, projection, selection, selectionArgs,
						sortOrderSQLInstruction);
				break;
			case STOP_POINTS:
				cursor = queryStopPoints(projection, selection, selectionArgs,
						sortOrderSQLInstruction);
				break;
			case BASE_VERSIONS:
				cursor = queryBaseVersions(projection, selection, selectionArgs, sortOrder);
				break;
			case BASE_VERSION:
				cursor = queryBaseVersion(uri, projection, selection, selectionArgs, sortOrder);
				break;
			default:
				throw createUnsupportedUriException(uri);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// Single item URIs and both base_version URIs are rejected, so new rows can only be added
		// to stop_points.
		if (uriMatcher.match(uri) != STOP_POINTS)
		{
			throw createUnsupportedUriException(uri);
		}

		// Validation runs before the uniqueness check, so a missing "id" fails here rather than
		// being queried as null.
		values = nonNullContentValues(values);
		validateContentValues(values);
		// This checks the "id" text column, not the row key _id. For example, inserting id "A1"
		// twice fails the second time even though each row would get its own _id.
		if (!isIdUnused(values.getAsString("id")))
		{
			throw new IllegalArgumentException(
					"Failed to insert values, a stop point with the given ID already exists!");
		}

		return insertValidatedValues(values);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		final int updatedEntries;
		switch (uriMatcher.match(uri))
		{
			case STOP_POINT:
				// Segment 1 is the numeric part after the table name. The matcher has already
				// ensured it is digits, so "stop_points/7" yields "7" and the clause becomes
				// "_id=7".
				final String stopPointId = uri.getPathSegments().get(1);
				// Caller placeholders stay bound through selectionArgs. With selection "name=?"
				// the clause reads "_id=7 AND (name=?)".
				updatedEntries = dataBase.update("stop_points",
						values,
						"_id=" + stopPointId
								+ andSelectionString(selection), selectionArgs);
				break;
			case STOP_POINTS:
				updatedEntries = dataBase.update("stop_points",
						values, selection, selectionArgs);
				break;
			case BASE_VERSIONS:
				updatedEntries = dataBase.update("base_version",
						values, selection, selectionArgs);
				break;
			case BASE_VERSION:
				final String baseVersionId = uri.getPathSegments().get(1);
				updatedEntries = dataBase.update("base_version",
						values,
						"_id=" + baseVersionId
								+ andSelectionString(selection), selectionArgs);
				break;
			default:
				throw createUnsupportedUriException(uri);
		}
		// The change is announced even when zero rows matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return updatedEntries;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		final int deletedEntriesCount;
		// Deletion covers only the stop point URIs; base_version URIs fall to the default and
		// throw.
		switch (uriMatcher.match(uri))
		{
			case STOP_POINT:
				final String stopPointId = uri.getPathSegments().get(1);
				deletedEntriesCount = dataBase.delete("stop_points",
						"_id=" + stopPointId
								+ andSelectionString(selection), selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			case STOP_POINTS:
				deletedEntriesCount = dataBase.delete("stop_points",
						selection, selectionArgs);
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			default:
				throw createUnsupportedUriException(uri);
		}
		return deletedEntriesCount;
	}

	private IllegalArgumentException createUnsupportedUriException(Uri uri)
	{
		return new IllegalArgumentException("Unsupported URI: " + uri);
	}

	private String orderByString(String sortOrder)
	{
		return TextUtils.isEmpty(sortOrder) ? "name ASC, towards ASC" : sortOrder;
	}

	private Cursor queryStopPoints(String[] projection, String selection, String[] selectionArgs,
			String sortOrderSQLInstruction)
	{
		// This retries opening when onCreate left dataBase null, so a copy that failed at startup
		// can be attempted again on a stop point list query.
		if (dataBase == null)
		{
			createDatabase();
		}
		Cursor cursor = dataBase.query("stop_points",
				projection, selection, selectionArgs, null, null,
				sortOrderSQLInstruction);
		// Registering the list URI lets observers of changes announced on it, such as those from
		// insert or update, refresh this cursor.
		cursor.setNotificationUri(getContext().getContentResolver(),
				StaticMapData.STOP_POINTS_CONTENT_URI);
		return cursor;
	}

	private Cursor queryStopPoint(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrderSQLInstruction)
	{
		// parseId reads the last path segment as a long, which the "#" match guarantees is
		// numeric.
		final long id = ContentUris.parseId(uri);
		final Cursor cursor = dataBase.query("stop_points",
				projection, "_id=" + id
						+ andSelectionString(selection), selectionArgs, null, null,
				sortOrderSQLInstruction);
		cursor.setNotificationUri(getContext().getContentResolver(),
				StaticMapData.STOP_POINTS_CONTENT_URI);
		return cursor;
	}

	private Cursor queryBaseVersions(String[] projection, String selection, String[] selectionArgs,
			String sortOrder)
	{
		Cursor cursor = dataBase.query("base_version", projection,
				selection, selectionArgs,
				null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(),
				StaticMapData.BASE_VERSIONS_CONTENT_URI);
		return cursor;
	}

	private Cursor queryBaseVersion(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		final long id = ContentUris.parseId(uri);
		Cursor cursor = dataBase.query("base_version", projection,
				"_id=" + id
						+ andSelectionString(selection), selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(),
				StaticMapData.BASE_VERSIONS_CONTENT_URI);
		return cursor;
	}

	private String andSelectionString(String selection)
	{
		// The parentheses keep an OR in the caller's selection from escaping the id restriction.
		// For example, "a=1 OR b=2" becomes "_id=5 AND (a=1 OR b=2)", not "_id=5 AND a=1 OR b=2".
		return TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")";
	}

	/**
	 * An empty instance of {@link ContentValues} in case the received argument
	 * is null.
	 */
	private ContentValues nonNullContentValues(ContentValues values)
	{
		// A null argument becomes empty, so validation then reports "name value missing" instead
		// of failing on a null reference.
		return values != null ? values : new ContentValues();
	}

	/**
	 * Make sure that all the {@link ContentValues} required to filter a new
	 * entry into the database are present.
	 *
	 */
	private void validateContentValues(ContentValues values)
	{
		// Checks run in this order, so the exception names the first missing or mistyped column.
		validateContentValue("name", SqliteType.TEXT, values);
		validateContentValue("id", SqliteType.TEXT, values);
		validateContentValue("code1", SqliteType.TEXT, values);
		validateContentValue("code2", SqliteType.TEXT, values);
		validateContentValue("towards", SqliteType.TEXT, values);
		validateContentValue("indicator", SqliteType.TEXT, values);
		validateContentValue("type", SqliteType.TEXT, values);
		validateContentValue("state", SqliteType.INTEGER, values);
		validateContentValue("latitude", SqliteType.REAL, values);
		validateContentValue("longitude", SqliteType.REAL, values);
		enforceNonNullIsObsoleteFlag(values);
	}

	/**
	 * Make sure that the given {@code values} contain a valid {@code key}
	 * {@link Object}.
	 *
	 * @param key
	 *            The desired result in {@code values}.
	 * @param type
	 *            The SQLite type the value is expected to have.
	 * @param values
	 *            {@link ContentValues} which we validate.
	 */
	private void validateContentValue(String key, SqliteType type, ContentValues values)
	{
		// containsKey is true even for a key stored with a null value, so the type check below
		// also catches explicit nulls.
		if (!values.containsKey(key))
		{
			throw new IllegalArgumentException(key + " value missing in " + values);
		}
		// ContentValues getAs methods return null when a value cannot be converted. A "state" of
		// "abc" therefore fails as not INTEGER, whereas TEXT columns fail only on null because any
		// object converts to a string.
		Object value = getTypedContentValue(key, type, values);
		if (value == null)
		{
			throw new IllegalArgumentException(key + " is not of type " + type);
		}
	}

	enum SqliteType
	{
		TEXT, INTEGER, REAL
	}

	/**
	 * Initialize to 0 if not available
	 */
	private void enforceNonNullIsObsoleteFlag(ContentValues values)
	{
		if (!values.containsKey("is_obsolete"))
		{
			// This writes into the caller's ContentValues instance, so the default of 0 is
			// inserted along with the other columns.
			values.put("is_obsolete", 0L);
		}
		else
		{
			// the given flag may still not be something Long
			validateContentValue("is_obsolete", SqliteType.INTEGER, values);
		}
	}

	private Object getTypedContentValue(String key, SqliteType type, ContentValues values)
	{
		final Object value;
		switch (type)
		{
			case INTEGER:
				value = values.getAsLong(key);
				break;
			case REAL:
				value = values.getAsDouble(key);
				break;
			case TEXT:
				value = values.getAsString(key);
				break;
			default:
				// For any type without a branch the result is null, which validateContentValue
				// reports as a type mismatch.
				value = null;
				break;
		}
		return value;
	}

	/**
	 * @return true if no other stop point uses the given id
	 */
	private boolean isIdUnused(String idValue)
	{
		// This goes through the helper's getReadableDatabase, which copies the database from
		// assets first if it cannot be opened. A cursor count of zero means the id is free.
		Cursor cursor = dataBaseHelper.getReadableDatabase().query("stop_points", null,
				"id=?", new String[] { idValue }, null, null, null);
		final boolean isFree = cursor.getCount() == 0;
		cursor.close();
		return isFree;
	}

	private Uri insertValidatedValues(ContentValues values)
	{
		final long id = dataBase.insert("stop_points", null, values);
		// SQLiteDatabase.insert returns -1 on failure, so any non-positive row id is treated as a
		// failed insert and raised as SQLException.
		if (id <= 0)
		{
			throw new SQLException("Failed to insert values " + values + " into "
					+ "stop_points");
		}
		return notifyWithNewStopPoint(id);
	}

	private Uri notifyWithNewStopPoint(long id)
	{
		// The returned URI appends the new row id to the list URI, for example
		// ".../stop_points/42", and the change is announced on that URI.
		final Uri uri = ContentUris.withAppendedId(StaticMapData.STOP_POINTS_CONTENT_URI,
				id);
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}
}
