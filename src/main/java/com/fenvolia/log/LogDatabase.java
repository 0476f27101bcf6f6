/*
 * Keeps log lines in one SQLite table through a single shared helper. insert adds a row, clear
 * removes them all, and getLogs reads every row back into a LogList of LogEntry objects.
 */
package com.fenvolia.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's log lines, in the SQLite database logs.db: one row per line with its date, message and
 * tag.
 */
public class LogDatabase extends SQLiteOpenHelper {
	private static final String TABLE = "logs";
	private static LogDatabase instance;

	public static synchronized LogDatabase getInstance(Context context) {
		// Built on the application context so the one instance outlives whichever activity asked
		// first; synchronized keeps two threads from each building one.
		if (instance == null)
			instance = new LogDatabase(context.getApplicationContext());
		return instance;
	}

	private LogDatabase(Context context) {
		super(context, "logs.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, message TEXT, tag TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void clear() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	public void insert(String date, String message, String tag) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("message", message);
		values.put("tag", tag);
		getWritableDatabase().insertOrThrow(TABLE, null, values);
	}

	/**
	 * All lines, the newest first. A line logged without a tag gets the empty tag.
	 */
	public LogList getLogs() {
		LogList logs = new LogList();
		// Dates sort as text, so newest-first holds only as far as the stored date strings sort
		// that way. Lines with the same date fall back to the autoincrement id, with the later
		// insert first.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT date, message, IFNULL(tag, ''), _id FROM " + TABLE + " ORDER BY date DESC, _id DESC", null);
		try {
			while (cursor.moveToNext()) {
				LogEntry entry = new LogEntry();
				entry.setDate(cursor.getString(0));
				entry.setMessage(cursor.getString(1));
				entry.setTag(cursor.getString(2));
				entry.setId(cursor.getLong(3));
				logs.add(entry);
			}
		} finally {
			cursor.close();
		}
		return logs;
	}
}
