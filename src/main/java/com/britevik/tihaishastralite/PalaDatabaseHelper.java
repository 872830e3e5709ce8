/*
 * Keeps a prebuilt SQLite database in assets and copies it into the app's databases directory when
 * it is not already there, then queries its PalaTable rows. prepareDatabase has to run before
 * getPalas or openDatabase. onCreate and onUpgrade are empty because the schema comes from the
 * copied file. getPalas uses the helper's own connection, while openDatabase keeps a separate
 * read-only handle that close releases along with the helper's.
 */
package com.britevik.tihaishastralite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PalaDatabaseHelper extends SQLiteOpenHelper {

    private static String databaseName = "pala.db";
	private static String databasePath = "";
	private SQLiteDatabase database;
	private final Context context;

	public PalaDatabaseHelper(Context context) {
		super(context, databaseName, null, 1);
		this.context = context;
        // Static and overwritten on every construction; it resolves to the databases directory
        // next to the files directory.
        databasePath = context.getFilesDir().getPath() + "/../databases/";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

	/**
	 * Tests existence by trying a read-only open, so a missing or unreadable file (any
	 * SQLiteException) counts as absent.
	 */
	private boolean databaseExists() {
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}
		if (db != null)
			db.close();
		return db != null;
	}

	private void copyDatabaseFromAssets() throws IOException {
		InputStream is = context.getAssets().open(databaseName);
		String outFileName = databasePath + databaseName;
		OutputStream os = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1 KB chunks; read returns -1 at the end of the stream, which ends the loop.
		while ((length = is.read(buffer)) > 0)
			os.write(buffer, 0, length);
		os.flush();
		os.close();
		is.close();
	}
	
	public void openDatabase() {
		database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READONLY);
	}
	
	@Override
	public synchronized void close() {
		if (database != null)
			database.close();
		super.close();
	}

	public void prepareDatabase() throws IOException {
		if (!databaseExists()) {
			// Creates the databases directory and file before the copy overwrites them, so the
			// output stream has a place to write. That connection is closed, so the copied file is
			// opened afresh.
			this.getReadableDatabase().close();
			try {
				copyDatabaseFromAssets();
			} catch (IOException e) {
				// The IOException becomes an unchecked Error, so callers catching IOException will
				// not see a failed copy.
				throw new Error("Error copying database");
			}
		}
	}

	public Cursor getPalas(boolean order) {
		// true sorts by TihaiLength and false by PalaLength; PalaListAdapter reads columns 1 to 5
		// by position, so this column order must stay as it is.
		String s = "SELECT _id, TihaiLength, PalaLength, PalaGun, Pala, SumPos FROM PalaTable ORDER BY "
				+ (order ? "TihaiLength;" : "PalaLength;");
		return this.getReadableDatabase().rawQuery(s, null);
	}

}
