package de.quavatra.realtime.app.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import de.quavatra.realtime.app.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a database file copied from the APK assets under DB_NAME. SQLiteOpenHelper only tracks
 * the version number here, since onCreate and onUpgrade build no schema.
 */
public class StaticMapDataBaseHelper extends SQLiteOpenHelper
{
	private static final String TAG = "StaticMapDataBaseHelper";

	/**
	 * Increment this value every time the onUpgrade method requires some action
	 * to create a new version of the database. In such a case the onUpgrade
	 * method should be extended.
	 */
	private static final int DB_VERSION = 2;

	/**
	 * This is the hardcoded file name of the database to be set up
	 */
	public static final String DB_NAME = "realtime.db";

	/**
	 * The context in which this object is used. Useful in case the database is
	 * required to be filled with data if it doesn't exist.
	 */
	private Context context = null;

	/**
	 * Path of the database file
	 */
	private final String dbPath;

	/**
	 * Only the StaticMapDataContentProvider may use this constructor.
	 *
	 * @param context
	 *            The context in which this version of the database is used.
	 */
	StaticMapDataBaseHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		if (Log.D) Log.d(TAG, "StaticMapDataBaseHelper() - super was called...");
		// Resolved once. doesDatabaseExist and the version check both open this exact file
		// read-only.
		dbPath = context.getDatabasePath(DB_NAME).getPath();
		this.context = context;
		// Provoke the creation of the database in order to detect a failed
		// creation early on.
		if (this.getWritableDatabase() != null)
		{
			if (Log.I) Log.i(TAG, "StaticMapDataBaseHelper() - managed to obtain a writable database.");
		}
		else
		{
			if (Log.E) Log.e(TAG, "StaticMapDataBaseHelper() - failed to obtain a writable database.");
		}
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase()
	{
		if (Log.D) Log.d(TAG, "getWritableDatabase()");
		// If the file can't be opened, super first creates and closes an empty file, which the
		// asset copy then overwrites. The copy runs before the final super call, so that call
		// opens the copied file.
		if (doesDatabaseExist() == false)
		{
			try
			{
				// Make sure not to hold more than one open version of the same
				// database. This henceforth ensures no one can write in the
				// empty database while we copyDataBase.
				super.getWritableDatabase().close();
			}
			catch (Exception e)
			{
				if (Log.E) Log.e(TAG, "getWritableDatabase() - couldn't create database.", e);
			}
			safeCopyDataBase();
		}
		else
		{
			try
			{
				// check the database version and recopy it if it is outdated
				SQLiteDatabase versionCheckDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
				int version = versionCheckDB.getVersion();
				versionCheckDB.close();
				// A stored version of 0 or 1 counts as outdated. The asset copy then overwrites
				// the file before super opens it.
				if (version <= 1)
				{
					if (Log.D) Log.d(TAG, "getWritableDatabase() -  db outdated recopying from APK");
					safeCopyDataBase();
				}
			}
			catch (Exception e)
			{
				// Any failure opening the file or reading its version is only logged. The final
				// super call still runs.
				if (Log.W) Log.w(TAG, "doesDatabaseExist() - Database does not exist", e);
			}
		}
		return super.getWritableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase()
	{
		if (Log.V) Log.v(TAG, "getReadableDatabase()");
		// There is no version check on this path, so an existing outdated file is served as it is.
		if (doesDatabaseExist() == false)
		{
			try
			{
				// Make sure not to hold more than one open version of the same
				// database. This henceforth ensures no one can write in the
				// empty database while we copyDataBase.
				super.getReadableDatabase().close();
			}
			catch (Exception e)
			{
				if (Log.E) Log.e(TAG, "getReadableDatabase() - couldn't create database.", e);
			}
			safeCopyDataBase();
		}
		return super.getReadableDatabase();
	}

	/**
	 * Check whether a database exists or not
	 */
	private boolean doesDatabaseExist()
	{
		if (Log.V) Log.v(TAG, "doesDatabaseExist()");
		SQLiteDatabase checkDB = null;
		try
		{
			checkDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (Exception e)
		{
			if (Log.W) Log.w(TAG, "doesDatabaseExist() - Database does not exist", e);
		}
		if (checkDB != null)
		{
			checkDB.close();
		}
		// Existence means a read-only open succeeded. A corrupt or non-SQLite file therefore
		// counts as missing and gets recopied.
		return (checkDB == null) ? false : true;
	}

	/**
	 * Copy the database from assets
	 *
	 * @throws IOException
	 */
	private void copyDataBase() throws IOException
	{
		if (Log.I) Log.i(TAG, "copyDataBase()");
		InputStream sourceFile = this.context.getAssets().open(DB_NAME);
		OutputStream destinationFile = null;
		try
		{
			String dbFileName = this.context.getDatabasePath(DB_NAME).getPath();
			// FileOutputStream truncates an existing file, so the copy replaces its whole content.
			destinationFile = new FileOutputStream(dbFileName);
			if (Log.I) Log.i(TAG, "copyDataBase() - starting copy from APK to live DB.");
			// Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
			long copyOverByteCount = 0;
			int length;
			// Stops when read returns -1 at end of stream, and also on a 0-byte read.
			while ((length = sourceFile.read(buffer)) > 0)
			{
				destinationFile.write(buffer, 0, length);
				copyOverByteCount += length;
			}
			if (Log.I) Log.i(TAG, "copyDataBase() - Copied over " + copyOverByteCount + " bytes from APK to live database.");
			destinationFile.flush();
		}
		finally
		{
			// Close the streams, also when the copy failed
			if (destinationFile != null)
				destinationFile.close();
			sourceFile.close();
		}
	}

	/**
	 * Safely copy the database from assets
	 */
	private void safeCopyDataBase()
	{
		if (Log.I) Log.i(TAG, "safeCopyDataBase()");
		try
		{
			copyDataBase();
		}
		catch (Exception e)
		{
			// The empty or partly copied file is removed, so the next open copies again, and the
			// caller gets the failure instead of a database without tables.
			if (Log.E) Log.e(TAG, dbPath + " failed to copy correctly.", e);
			context.deleteDatabase(DB_NAME);
			throw new SQLiteException(dbPath + " failed to copy correctly.", e);
		}
	}

	/**
	 * Tables come from the copied asset file, so nothing is created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		if (Log.I) Log.i(TAG, "onCreate()");
	}

	/**
	 * Outdated files are recopied in getWritableDatabase instead of being migrated here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (Log.I) Log.i(TAG, "onUpgrade()");
	}
}
