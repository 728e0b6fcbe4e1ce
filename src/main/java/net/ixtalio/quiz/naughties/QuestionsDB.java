/*
 * Manages a read-only question database shipped as an asset: createDatabase copies it into the
 * app's database path when no file opens or when the version recorded in shared preferences is
 * below DATABASE_VERSION. Queries open the file lazily and return raw cursors. The constructor
 * stores the instance in the static dbHelper that other activities check. The SQLiteOpenHelper
 * callbacks are empty, so the schema comes only from the copied file.
 */
package net.ixtalio.quiz.naughties;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuestionsDB extends SQLiteOpenHelper {

	private static final String QUESTION_TABLE_NAME = "Question";
	
	/**
	 * Compared with the "DatabaseVersion" string in preferences; raising it makes the next
	 * createDatabase overwrite the copy.
	 */
	private static final int DATABASE_VERSION = 14;
	private static final String DATABASE_SRC_NAME = "questions.db";
	
	private Context mContext;
	
	private static String DB_PATH = "/data/data/net.ixtalio.quiz.generic/databases/";
	private static final String DATABASE_NAME = "questions.db";
	
	// Most recently created instance
	public static QuestionsDB dbHelper;
	private SQLiteDatabase db = null;
	
	private int mTotalQuestions = -1;
	
	public QuestionsDB(Context c) {
		super(c, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = c;
		dbHelper = this;
		
		// Replaces the default path with the context's real path for this file name.
		DB_PATH = mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();
		
		Log.d(this.getClass().getName(), "Database Stored @ " + DB_PATH);
	}
	
	public void onCreate(SQLiteDatabase database) {
	}
	
	public void createDatabase() {
		boolean dbExist = checkDataBase();
		// Yields 0 when nothing is stored or the value does not parse, so an existing file with no
		// recorded version counts as older.
		int dbVersion = getDatabaseVersion();
		if (!dbExist) {
			Log.d(this.getClass().getName(), "Questions database doesn't exist, copying default ...");
			// Makes the helper create the database file and its folder, closed at once so the copy
			// can overwrite it.
			SQLiteDatabase db_Read = getReadableDatabase();
			db_Read.close();
			try {
				copyDataBase();
			} catch (Exception e) {
				Log.e(this.getClass().getName(), "Error copying database: " + e.toString());
			}
		} else if (dbVersion < DATABASE_VERSION) {
			Log.d(this.getClass().getName(), "Questions database version " + dbVersion + " < " + DATABASE_VERSION + ", overwriting ...");
			SQLiteDatabase db_Read = getReadableDatabase();
			db_Read.close();
			try {
				copyDataBase();
			} catch (Exception e) {
				Log.e(this.getClass().getName(), "Error copying database: " + e.toString());
			}
		} else {
			Log.d(this.getClass().getName(), "Questions database up-to-date (v" + dbVersion + ")");
		}
	}
	
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		boolean dbExists = true;
		
		try {
			// Any open failure, missing file or unreadable one, counts as not existing.
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// Database doesn't exist yet.
		}
		
		if (checkDB != null) {
			checkDB.close();
		}
		
		dbExists = checkDB == null ? false : true;
		
		return dbExists;
	}
	
	private int getDatabaseVersion() {
		int version = 0;
		
		try {
			SharedPreferences settings = mContext.getSharedPreferences(PrefsActivity.PREFS_NAME, 0);
			version = Integer.parseInt(settings.getString("DatabaseVersion", "0"));
		} catch (Exception e) {
			
		}
		
		return version;
	}

	
	/**
	 * Copy the database from assets
	 * @throws IOException
	 */
	private void copyDataBase() throws IOException, Exception {
		//Open your local db as the input stream
		// Both streams close on every path, also when the copy throws.
		try (InputStream myInput = mContext.getAssets().open(DATABASE_SRC_NAME);
			// Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(DB_PATH)) {

			// transfer byte to inputfile to outputfile
			int length;
			int bufferLength = 1024;
			byte[] buffer = new byte[bufferLength];
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((length = myInput.read(buffer, 0, bufferLength))>0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();

			// save info
			SharedPreferences settings = mContext.getSharedPreferences(PrefsActivity.PREFS_NAME, 0);
	        SharedPreferences.Editor editor = settings.edit();
	        
	        // Recorded only after the whole copy succeeds, so a failed copy keeps the old version
	        // and is retried by a later createDatabase.
	        editor.putString("DatabaseVersion", Integer.toString(DATABASE_VERSION));
			editor.commit();
		} catch (IOException ioe) {
			throw ioe;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Open the database
	 * @throws SQLException
	 */
	public void openDataBase() throws SQLException {
		db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
	}
	
	/*
	 * Normally, we would want to run onUpgrade() to perform the necessary alterations to update the table without destroying any of the data. 
	 * 
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		
	}

	
	private Cursor performQuery(String sql) {
		Cursor cursor = null;
		
		try {
			// Reopens when never opened or after close().
			if (db == null || !db.isOpen()) {
				openDataBase();
				Log.d(this.getClass().getName(), "Opening database");
			}
			
			Log.d(this.getClass().getName(), "SQL Query: " + sql);
			cursor = db.rawQuery(sql, null);
		} catch(SQLException e) {
			Log.e(this.getClass().getName(), "SQL Error (" + sql + "): "+e.toString());
		}
		// Null after an SQL error, so callers must check before use.
		return cursor;
	}
	
	private void performUpdate(String sql) {
		try {
			if (db == null || !db.isOpen()) {
				openDataBase();
				Log.d(this.getClass().getName(), "Opening database");
			}
			
			Log.d(this.getClass().getName(), "SQL Update: " + sql);
			db.execSQL(sql);
		} catch(SQLException e) {
			Log.e(this.getClass().getName(), "SQL Error (" + sql + "): "+e.toString());
		}
	}

	// called on demand
	public Cursor getQuestion(int questionNumber) {
		// Cursor starts before the first row; the caller must move and close it.
		return performQuery("SELECT * FROM " + QUESTION_TABLE_NAME + " WHERE _id=" + questionNumber);
	}
	
	public int getTotalQuestions() {
		// -1 marks not yet counted; the result is cached, including 0 when the query fails.
		if (mTotalQuestions == -1) {
			Cursor c = performQuery("SELECT COUNT(*) FROM " + QUESTION_TABLE_NAME);
			mTotalQuestions = 0;
			if (c != null) {
				c.moveToFirst();
				mTotalQuestions = c.getInt(0);
				c.close();
			}
		}
		
		return mTotalQuestions;
	}
	
	@Override
	public synchronized void close() {
	    super.close();
	    if (db != null && db.isOpen()) {
	    	Log.d(this.getClass().getName(), "Closing database");
	    	db.close();
	    }
	}
	
}
