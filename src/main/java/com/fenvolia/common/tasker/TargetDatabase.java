/*
 * Keeps a single shared SQLite store of plugin entries, each row holding an id, a last message and
 * the class name of a config activity, with the id and class name together used as the lookup key.
 * save reads through getEntry to choose between insert and update, and updateLastMessage rewrites
 * the message of every row tied to one activity. All access goes through the instance returned by
 * getInstance.
 */
package com.fenvolia.common.tasker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class TargetDatabase extends SQLiteOpenHelper {

    // All Static variables
    private final static int DATABASE_VERSION = 5;

    // Database Name
    private static final String DATABASE_NAME = "targetsTasker";

    // Targets table name
    private static final String TABLE_TARGETS = "targetsTasker";

    // Targets Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_LAST_MESSAGE = "lastmessage";
    private static final String KEY_CONFIG_ACTIVITY = "configactivity";
    private Context context;
    /**
     * Created lazily by getInstance and kept for the life of the process; the constructor is
     * private, so all callers share this one helper.
     */
    private static TargetDatabase instance;

    /**
     * synchronized so two threads calling at once cannot each create a helper; later calls ignore
     * the context argument and return the first instance.
     */
    public static synchronized TargetDatabase getInstance(Context context) {
        if(instance==null){
            instance=new TargetDatabase(context);
        }
        return instance;
    }

    private TargetDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key or unique constraint is declared, so only the existence check in save
        // keeps the (id, configactivity) pair unique. The column order matters because getEntry
        // reads columns by index 0, 1 and 2.
        String CREATE_TARGETS_TABLE = "CREATE TABLE " + TABLE_TARGETS + " ("
                + KEY_ID + " TEXT,  "
                + KEY_LAST_MESSAGE + " TEXT,  "
                + KEY_CONFIG_ACTIVITY + " TEXT"
                + ");";
        db.execSQL(CREATE_TARGETS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE " + TABLE_TARGETS);

        // Create tables again
        onCreate(db);
    }

    // Updating the last message of every entry for a config activity
    public void updateLastMessage(String lastMessage, Class<?> configActivity) {
        updateLastMessage(lastMessage, configActivity.getName());
    }
    /**
     * Matches on the config activity column alone, so every row for that activity gets the new
     * message whatever its id, and zero matching rows changes nothing. Any exception from opening
     * or updating is caught and dropped, so the call returns normally either way.
     */
    public void updateLastMessage(String lastMessage, String fullName) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_LAST_MESSAGE, lastMessage);

            db.update(TABLE_TARGETS, values, KEY_CONFIG_ACTIVITY + " = ?",
                    new String[]{fullName});
        }catch(Exception e){

        }
    }


    // Inserting a new entry or updating the existing one
    public void save(PluginSpec spec) {
        // The lookup uses the same key pair as the update below: an existing row is updated in
        // place, otherwise a new row is inserted with the id added.
        PluginSpec entry = getEntry(spec.getKey(), spec.getValue());

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The spec's label is what gets stored in the last message column.
        values.put(KEY_LAST_MESSAGE, spec.getLabel());
        values.put(KEY_CONFIG_ACTIVITY, spec.getValue());

        if (entry == null) {
            values.put(KEY_ID, spec.getKey());
            // Inserting Row
            db.insert(TABLE_TARGETS, null, values);
        } else {
            db.update(TABLE_TARGETS, values, KEY_ID + " = ? AND " + KEY_CONFIG_ACTIVITY + " = ?",
                    new String[]{spec.getKey(), spec.getValue()});

        }
    }

    public PluginSpec getEntry(String key, Class<?> configActivity) {
        return getEntry(key, configActivity.getName());
    }

    public PluginSpec getEntry(String key, String configActivity) {
        Cursor cursor = null;
        PluginSpec ret = null;
        try {
            // Both id and activity must match, and the limit of "1" caps the result at one row, so
            // the loop below runs at most once and ret stays null when nothing matches.
            cursor = this.getReadableDatabase()
                    .query(TABLE_TARGETS, null, KEY_ID + " = ? AND " + KEY_CONFIG_ACTIVITY + " = ?", new String[]{key, configActivity},
                            null, null, null, "1");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Columns are read by position in table order: id, last message, config activity.
                ret = new PluginSpec(
                        cursor.getString(0)
                        , cursor.getString(1)
                        , cursor.getString(2));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (SQLiteException e) {
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns null both when no row matches and when the query threw a SQLiteException.
        return ret;
    }

}
