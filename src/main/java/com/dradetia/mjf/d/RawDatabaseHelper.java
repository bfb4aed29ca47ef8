/*
 * Provides an SQLite database that is shipped as a prebuilt file. When the file "<name>.sqlite"
 * cannot be opened, ensureDatabase copies in a raw resource named "db<name>", and
 * ensureDatabaseFrom copies in a caller's stream. getReadableDatabase runs first and is closed, so
 * the database file exists before the copy overwrites it. A copy from the raw resource also wipes
 * the storage directory and clears the skin preferences; a stream copy does not. onCreate and
 * onUpgrade are empty, so the schema and data come only from the copied file.
 */
package com.dradetia.mjf.d;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.Logger;
import com.dradetia.mjf.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.acra.ErrorReporter;

public class RawDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = Logger.tagFor(RawDatabaseHelper.class);

	/**
	 * For example, the name "events" gives the file "events.sqlite" and the raw resource
	 * "dbevents".
	 */
	private static String databaseNameFormat = "%1$s.sqlite";
	private static String rawResourceFormat = "db%1$s";

	private final Context context;
	private SQLiteDatabase database;
	/**
	 * Chunk size, 23 KB, for both the install copy and the export copy.
	 */
	private final int bufferSize = 23 * 1024;
	private String databaseName;
	private String rawResourceName;
	private String databasePath;

	public RawDatabaseHelper(Context context, String name) {
		super(context, String.format(databaseNameFormat, name), null, 1);
		this.context = context;
		databaseName = String.format(databaseNameFormat, name);
		rawResourceName = String.format(rawResourceFormat, name);
		// Resolved once, so every check, copy and export uses the same file.
		databasePath = context.getDatabasePath(databaseName).getPath();
	}

	public String getDatabaseFileName() {
		return databaseName;
	}

	/**
	 * A copy failure is rethrown as an Error, so callers catching IOException will not see it.
	 */
	public void ensureDatabase() throws IOException {
		if (!databaseExists()) {
			// By calling this method an empty database will be created into the
			// default system path of the application so we are going to be able
			// to
			// overwrite that database with our database.
			this.getReadableDatabase().close();
			try {
				copyFromRaw();
			} catch (IOException e) {
				throw new Error("Error copying database", e);
			}
		}
	}

	/**
	 * The input stream is not closed here, so the caller keeps ownership of it.
	 */
	public void ensureDatabaseFrom(InputStream input) {
		if (!databaseExists()) {
			this.getReadableDatabase().close();
			try {
				copyStream(input, true);
			} catch (IOException e) {
				throw new Error("Error copying database", e);
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	protected boolean databaseExists() {
		return canOpenDatabase(databasePath);
	}

	/**
	 * Check if the database can be opened.
	 */
	protected boolean canOpenDatabase(String path) {
		// Any SQLiteException, such as from a missing or unreadable file, counts as "absent" and
		// leads to a fresh copy.
		SQLiteDatabase checkDb = null;

		try {
			checkDb = SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READONLY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			Logger.error(TAG, "checkDatabase", e);
		}

		if (checkDb != null) {
			checkDb.close();
		}

		return checkDb != null;
	}

	public void removeDatabase() throws IOException {
		// Closes the helper's handles before the file and its journal are deleted.
		close();

		context.deleteDatabase(databaseName);
	}

	protected void copyFromRaw() throws IOException {
		Resources resources = context.getResources();

		// Looks up the resource id by name at run time; an unknown name yields 0, and
		// openRawResource then throws Resources.NotFoundException.
		int id = resources.getIdentifier(rawResourceName, "raw",
				context.getPackageName());
		InputStream input = resources.openRawResource(id);
		try {
			copyStream(input, false);
		} finally {
			input.close();
		}
	}

	/**
	 * Copies the given database stream over the just created empty database
	 * in the system folder, from where it can be accessed and handled.
	 */
	protected void copyStream(InputStream input, boolean deleteExisting)
			throws IOException {
		Logger.debug(TAG, "Copy Database - " + databaseName);

		// Opening the stream truncates the file, so the copied bytes replace the empty database.
		FileOutputStream output = new FileOutputStream(databasePath);
		try {

		byte[] buffer = new byte[bufferSize];
		int length;
		while ((length = input.read(buffer)) != -1) {
			output.write(buffer, 0, length);
		}
		output.flush();
		// A failed sync is only passed to the error reporter; the copy still counts as finished.
		try {
			if (output != null)
				output.getFD().sync();
		} catch (IOException e) {
			ErrorReporter.b().b(e);
		}
		} finally {
			output.close();
		}

		// copyFromRaw passes false, so a raw copy also clears the cached files and skin settings;
		// ensureDatabaseFrom passes true and leaves them in place.
		if (!deleteExisting) {
			clearDatabaseFlags();
		}
	}

	/**
	 * Writes the live file to "eventdata.sql" in a "database" storage directory, overwriting any
	 * earlier export.
	 */
	public void exportToSdCard() throws IOException {
		Logger.debug(TAG, "Copy Database To SD Card - " + databaseName);

		InputStream input = new FileInputStream(databasePath);
		try {
		StringBuilder builder = new StringBuilder(StorageUtils.getDirectory(context, "database", true, false).getPath())
				.append(File.separator).append("eventdata.sql");
		FileOutputStream output = new FileOutputStream(builder.toString());
		try {

		byte[] buffer = new byte[bufferSize];
		int length;
		while ((length = input.read(buffer)) != -1) {
			output.write(buffer, 0, length);
		}
		output.flush();

		try {
			if (output != null)
				output.getFD().sync();
		} catch (IOException e) {
			ErrorReporter.b().b(e);
		}
		} finally {
			output.close();
		}
		} finally {
			input.close();
		}
	}

	private void clearDatabaseFlags() {
		// The same StorageUtils.getDirectory(context, true) directory that WeatherPopupFragment
		// reads weather icons from.
		StorageUtils.clearDirectory(StorageUtils.getDirectory(context, true));
		
		// clear the stored settings
		LowerCasePreferences settings = LowerCasePreferences.forSkin(context);
		LowerCasePreferences.LowerCaseEditor edit = settings.edit();
		edit.clear();
		edit.commit();
	}

	@Override
	public synchronized void close() {
		if (database != null)
			database.close();
		super.close();
	}

	/**
	 * Left empty because the schema arrives with the copied file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
